/*
 * Wraps a Preferences flow as a Flow of printer addresses, sending collection through
 * PrinterAddressCollector.
 */
package uz.hyperteo.local.ar.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for Flow.map() that outputs String.
 */
class PrinterAddressFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Snapshots without the key pass on null instead of being skipped.
        flow.collect(PrinterAddressCollector(collector))
    }
}
