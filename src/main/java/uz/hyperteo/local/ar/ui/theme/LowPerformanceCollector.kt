/*
 * Maps each Preferences snapshot to the low-performance flag and forwards it downstream.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LowPerformanceCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as disabled, unlike the true defaults for glassmorphism and web
        // apps.
        val isEnabled = value[manager.LOW_PERFORMANCE_KEY] ?: false
        downstream.emit(isEnabled)
    }
}
