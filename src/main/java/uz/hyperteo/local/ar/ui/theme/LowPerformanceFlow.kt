/*
 * Cold Boolean flow of the low-performance flag, read from upstream Preferences on every collect.
 */
package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LowPerformanceFlow(
    private val upstream: Flow<Preferences>,
    private val manager: ThemeManager
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect opens a fresh upstream subscription with its own LowPerformanceCollector.
        upstream.collect(LowPerformanceCollector(collector, manager))
    }
}
