package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect call subscribes to upstream anew and wraps the collector in a
 * DynamicColorCollector.
 */
class DynamicColorFlow(
    private val upstream: Flow<Preferences>,
    private val manager: ThemeManager
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collection ends only when upstream completes or the caller cancels. Nothing is cached
        // between collectors.
        upstream.collect(DynamicColorCollector(collector, manager))
    }
}
