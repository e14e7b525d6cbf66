/*
 * Turns each Preferences snapshot into the stored work start minutes, emitting 480, from 8 * 60,
 * whenever the key is unset.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class WorkStartMinutesCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.WORK_START_MINUTES_KEY] ?: (8 * 60))
    }
}
