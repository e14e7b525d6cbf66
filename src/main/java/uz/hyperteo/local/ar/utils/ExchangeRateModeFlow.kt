/*
 * Adapts a Preferences flow into a flow of exchange rate mode strings, one per upstream snapshot,
 * with repeated values not filtered out.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ExchangeRateModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ExchangeRateModeCollector(collector))
    }
}
