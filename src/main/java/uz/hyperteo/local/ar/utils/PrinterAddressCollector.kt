package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector behind [PrinterAddressFlow]: maps each Preferences snapshot to the printer address.
 */
class PrinterAddressCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    /**
     * Every snapshot is emitted, even when the address has not changed; nothing is filtered out.
     */
    override suspend fun emit(value: Preferences) {
        // There is no default here, so an unset key reaches the downstream collector as null.
        collector.emit(value[AppPreferences.PRINTER_ADDRESS_KEY])
    }
}
