package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Menu body for a select field: lists the options and closes the menu after a choice.
 */
private class ModernSelectFieldMenuContent(
    private val options: List<String>,
    private val onOptionSelected: (String) -> Unit,
    private val value: String,
    private val expanded: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Bit 0x10 set with bit 0x01 clear means the parameters are known unchanged; if the
        // composer is also skipping, the previous output is reused.
        if (((changed and 0x11) == 0x10) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(768657515, changed, -1,
                    "uz.hyperteo.local.ar.ui.ModernSelectField.<anonymous>.<anonymous> (ModernSelectField.kt:61)")
            }
            // One menu item is emitted per option in list order; an empty list yields an empty
            // menu, and duplicate strings all appear marked as selected when they equal the value.
            for (option: String in options) {
                val text = rememberComposableLambda(320246251,
                    true,
                    { textComposer: Composer, textChanged: Int ->
                        if (((textChanged and 0x11) == 0x10) && textComposer.skipping) {
                            textComposer.skipToGroupEnd()
                        } else {
                            if (isTraceInProgress()) {
                                traceEventStart(320246251,
                                    textChanged,
                                    -1,
                                    "uz.hyperteo.local.ar.ui.ModernSelectField.<anonymous>.<anonymous>.<anonymous> (ModernSelectField.kt:66)")
                            }
                            Text(option,
                                Modifier,
                                if (option == value) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                                0L,
                                null,
                                if (option == value) FontWeight.Bold else FontWeight.Normal,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                null,
                                0,
                                false,
                                1,
                                null,
                                null,
                                null,
                                0,
                                null,
                                textComposer,
                                0,
                                384,
                                129018)
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        }
                    },
                    composer,
                    54)
                // The click handler is remembered and rebuilt only when the callback or the option changes.
                composer.startReplaceGroup(-1337140326)
                // The remembered click lambda captures both the callback and this option, so a
                // change to either must replace it; otherwise a stale handler would report the
                // wrong option or call an outdated callback.
                val invalid = composer.changed(onOptionSelected) or composer.changed(option)
                var onClick = composer.rememberedValue()
                // Composer.Empty marks the first composition of this group, when nothing has been
                // remembered yet, so a handler is built even if no input changed.
                if (invalid || onClick === Composer.Empty) {
                    // Selecting an option reports it first and then closes the menu by writing
                    // false to the shared expanded state.
                    onClick = {
                        onOptionSelected(option)
                        expanded.value = false
                    }
                    composer.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                val onOptionClick = onClick as () -> Unit
                composer.endReplaceGroup()
                DropdownMenuItem(text,
                    onOptionClick,
                    null,
                    if (option == value) `ComposableSingletons$ModernSelectFieldKt`.`lambda-1` else null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    6,
                    500)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
