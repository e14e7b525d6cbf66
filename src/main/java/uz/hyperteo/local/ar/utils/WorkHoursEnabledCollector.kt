/*
 * Turns each Preferences snapshot into the work-hours-enabled flag, emitting true whenever the key
 * is unset.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class WorkHoursEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.WORK_HOURS_ENABLED_KEY] ?: true)
    }
}
