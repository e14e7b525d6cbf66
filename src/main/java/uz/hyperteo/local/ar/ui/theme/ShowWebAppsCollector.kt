/*
 * Maps each Preferences snapshot to the show-web-apps flag and forwards it downstream.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowWebAppsCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as enabled; every snapshot emits, even when the flag is unchanged.
        val isEnabled = value[manager.SHOW_WEB_APPS_KEY] ?: true
        downstream.emit(isEnabled)
    }
}
