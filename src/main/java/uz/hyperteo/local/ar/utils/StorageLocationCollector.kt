package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [StorageLocationFlow]: maps each Preferences snapshot to the storage location.
 */
class StorageLocationCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    /**
     * Every snapshot is emitted, even when the location has not changed; nothing is filtered out.
     */
    override suspend fun emit(value: Preferences) {
        // A missing key falls back to "internal", so downstream never sees null for this setting.
        collector.emit(value[AppPreferences.STORAGE_LOCATION_KEY] ?: "internal")
    }
}
