/*
 * Maps each emitted Preferences snapshot to a palette name and forwards it downstream.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ColorPaletteCollector(
    private val downstream: FlowCollector<String>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key falls back to "violet", so downstream never receives null.
        val paletteName = value[manager.COLOR_PALETTE_KEY] ?: "violet"
        downstream.emit(paletteName)
    }
}
