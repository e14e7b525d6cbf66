package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [ShopNameFlow]: maps each Preferences snapshot to the shop name.
 */
class ShopNameCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    /**
     * Every snapshot is emitted, even when the name has not changed; nothing is filtered out.
     */
    override suspend fun emit(value: Preferences) {
        // An unset key emits an empty string, so callers cannot tell unset apart from stored
        // empty.
        collector.emit(value[AppPreferences.SHOP_NAME_KEY] ?: "")
    }
}
