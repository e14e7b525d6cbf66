/*
 * Adapts a Preferences stream into Boolean values for a downstream collector, with one emission
 * for each snapshot.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to the auto-clean switch.
 */
class AutoCleanEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as false.
        collector.emit(value[AppPreferences.AUTO_CLEAN_ENABLED_KEY] ?: false)
    }
}
