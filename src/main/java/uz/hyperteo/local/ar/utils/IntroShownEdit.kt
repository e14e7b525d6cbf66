/*
 * Records whether the intro was shown, shaped as the suspend transform that DataStore's edit
 * accepts.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.MutablePreferences

internal class IntroShownEdit(private val shown: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferences.INTRO_SHOWN_KEY] = shown
    }
}
