/*
 * Turns a Preferences flow into a Flow<Int> of work end minutes, routed through
 * WorkEndMinutesCollector.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for Flow.map() that outputs Int.
 */
class WorkEndMinutesFlow(
    private val flow: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Snapshots without the key emit 1320.
        flow.collect(WorkEndMinutesCollector(collector))
    }
}
