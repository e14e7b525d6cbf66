/*
 * Presents a Preferences flow as a Flow of shop names, with each snapshot going through
 * ShopNameCollector.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for Flow.map() that outputs String.
 */
class ShopNameFlow(
    private val flow: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call runs its own collection of the source flow.
        flow.collect(ShopNameCollector(collector))
    }
}
