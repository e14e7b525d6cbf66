/*
 * Turns each Preferences snapshot into the stored USD exchange rate, emitting 12600.0 whenever the
 * key is unset.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ExchangeRateUsdCollector(
    private val collector: FlowCollector<Double>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.EXCHANGE_RATE_USD_KEY] ?: 12600.0)
    }
}
