/*
 * Saves the work start time as an Int minute count, written to preferences exactly as given.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class WorkStartMinutesEdit(
    private val minutes: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.WORK_START_MINUTES_KEY] = minutes
    }
}
