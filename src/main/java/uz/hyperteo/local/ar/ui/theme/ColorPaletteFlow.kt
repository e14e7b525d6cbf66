/*
 * Cold flow of palette names: each collect subscribes to upstream anew through a
 * ColorPaletteCollector.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ColorPaletteFlow(
    private val upstream: Flow<Preferences>,
    private val manager: ThemeManager
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Suspends until upstream completes; the mapping runs in the collecting coroutine.
        upstream.collect(ColorPaletteCollector(collector, manager))
    }
}
