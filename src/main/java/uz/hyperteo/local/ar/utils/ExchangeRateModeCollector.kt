/*
 * Turns each Preferences snapshot into the stored exchange rate mode string, emitting "auto"
 * whenever the key is unset.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ExchangeRateModeCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.EXCHANGE_RATE_MODE_KEY] ?: "auto")
    }
}
