package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps every Preferences snapshot to a number format name; each collect call subscribes to
 * upstream separately.
 */
class NumberFormatFlow(
    private val upstream: Flow<Preferences>,
    private val manager: ThemeManager
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(NumberFormatCollector(collector, manager))
    }
}
