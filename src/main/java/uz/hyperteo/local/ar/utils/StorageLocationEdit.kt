/*
 * Writes the chosen storage location string into preferences; each invocation replaces whatever
 * the key held before.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class StorageLocationEdit(
    private val location: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.STORAGE_LOCATION_KEY] = location
    }
}
