/*
 * Adapts a Preferences flow into a flow of work start minute Ints, one per upstream snapshot, with
 * repeated values not filtered out.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class WorkStartMinutesFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(WorkStartMinutesCollector(collector))
    }
}
