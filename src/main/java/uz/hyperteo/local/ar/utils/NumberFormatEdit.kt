/*
 * Writes the chosen number format string into preferences; each invocation replaces whatever the
 * key held before.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class NumberFormatEdit(
    private val format: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.NUMBER_FORMAT_KEY] = format
    }
}
