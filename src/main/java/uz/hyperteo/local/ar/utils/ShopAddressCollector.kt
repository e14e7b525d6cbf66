package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [ShopAddressFlow]: maps each Preferences snapshot to the shop address.
 */
class ShopAddressCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    /**
     * Every snapshot is emitted, even when the address has not changed; nothing is filtered out.
     */
    override suspend fun emit(value: Preferences) {
        // An unset key emits an empty string, so callers cannot tell unset apart from stored
        // empty.
        collector.emit(value[AppPreferences.SHOP_ADDRESS_KEY] ?: "")
    }
}
