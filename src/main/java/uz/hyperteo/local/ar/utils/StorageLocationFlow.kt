/*
 * Presents a Preferences flow as a Flow of storage locations via StorageLocationCollector.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for Flow.map() that outputs String.
 */
class StorageLocationFlow(
    private val flow: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Snapshots lacking the key emit "internal" instead.
        flow.collect(StorageLocationCollector(collector))
    }
}
