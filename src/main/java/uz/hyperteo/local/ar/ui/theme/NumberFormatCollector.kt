package uz.hyperteo.local.ar.ui.theme

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NumberFormatCollector(
    private val downstream: FlowCollector<String>,
    private val manager: ThemeManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The stored name is passed through unchecked; "uzbek" is used only when the key is
        // absent.
        val formatName = value[manager.NUMBER_FORMAT_KEY] ?: "uzbek"
        downstream.emit(formatName)
    }
}
