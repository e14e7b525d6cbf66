/*
 * Maps each Preferences snapshot to the glassmorphism flag and forwards it downstream.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GlassmorphismCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as enabled, and unchanged values are still re-emitted.
        val isEnabled = value[manager.GLASSMORPHISM_KEY] ?: true
        downstream.emit(isEnabled)
    }
}
