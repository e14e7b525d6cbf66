/*
 * Writes the given work-hours flag to appPreferences; being suspend, it must run inside a
 * coroutine.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.utils.AppPreferences

class WorkHoursEnabledUpdate(
    private val appPreferences: AppPreferences,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        appPreferences.setWorkHoursEnabled(enabled)
    }
}
