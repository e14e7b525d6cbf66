/*
 * Turns each Preferences snapshot into the intro-shown flag, emitting false until a value has been
 * stored under the key.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class IntroShownCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.INTRO_SHOWN_KEY] ?: false)
    }
}
