package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DynamicColorCollector(
    private val downstream: FlowCollector<Boolean>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    /**
     * Every snapshot is forwarded, even when the value has not changed.
     */
    override suspend fun emit(value: Preferences) {
        // Dynamic colour: a missing key counts as on from Android 12 (API 31) only.
        downstream.emit(value[manager.DYNAMIC_COLOR_KEY] ?: (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S))
    }
}
