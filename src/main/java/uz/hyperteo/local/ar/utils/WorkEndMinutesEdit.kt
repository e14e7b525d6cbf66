/*
 * Saves the work end time as an Int minute count, written to preferences exactly as given.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class WorkEndMinutesEdit(
    private val minutes: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.WORK_END_MINUTES_KEY] = minutes
    }
}
