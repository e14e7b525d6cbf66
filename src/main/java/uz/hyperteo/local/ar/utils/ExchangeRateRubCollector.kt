/*
 * Turns each Preferences snapshot into the stored RUB exchange rate, emitting 140.0 whenever the
 * key is unset.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ExchangeRateRubCollector(
    private val collector: FlowCollector<Double>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.EXCHANGE_RATE_RUB_KEY] ?: 140.0)
    }
}
