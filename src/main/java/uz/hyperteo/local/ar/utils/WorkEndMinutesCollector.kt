package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [WorkEndMinutesFlow]: maps each Preferences snapshot to the work end time.
 */
class WorkEndMinutesCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    /**
     * Every snapshot re-emits, even when only another key changed; 1320 is 22 × 60 minutes.
     */
    override suspend fun emit(value: Preferences) {
        // A missing key emits 1320 instead of null, so collectors always receive an Int value.
        collector.emit(value[AppPreferences.WORK_END_MINUTES_KEY] ?: 1320)
    }
}
