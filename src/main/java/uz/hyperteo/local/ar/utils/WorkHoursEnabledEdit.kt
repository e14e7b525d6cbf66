/*
 * Records whether work hours are enabled as an edit transform; false is stored, not removed.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class WorkHoursEnabledEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.WORK_HOURS_ENABLED_KEY] = enabled
    }
}
