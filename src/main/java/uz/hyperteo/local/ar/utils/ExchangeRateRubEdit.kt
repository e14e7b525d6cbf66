/*
 * Stores a fixed ruble exchange rate as a DataStore edit transform; each invocation overwrites the
 * value under that key.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class ExchangeRateRubEdit(
    private val rate: Double,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.EXCHANGE_RATE_RUB_KEY] = rate
    }
}
