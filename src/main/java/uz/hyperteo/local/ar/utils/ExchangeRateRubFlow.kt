/*
 * Adapts a Preferences flow into a flow of RUB exchange rate Doubles, one per upstream snapshot,
 * with repeated values not filtered out.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ExchangeRateRubFlow(
    private val upstream: Flow<Preferences>
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        upstream.collect(ExchangeRateRubCollector(collector))
    }
}
