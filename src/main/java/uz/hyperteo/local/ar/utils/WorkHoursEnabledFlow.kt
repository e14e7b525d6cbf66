/*
 * Adapts a Preferences flow into a flow of work-hours-enabled Booleans, one per upstream snapshot,
 * with repeated values not filtered out.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class WorkHoursEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WorkHoursEnabledCollector(collector))
    }
}
