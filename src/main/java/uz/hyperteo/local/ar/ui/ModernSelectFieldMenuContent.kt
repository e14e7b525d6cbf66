package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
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
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope,
    ) {
        val composer = currentComposer
        // One menu item is emitted per option in list order; an empty list yields an empty
        // menu, and duplicate strings all appear marked as selected when they equal the value.
        for (option: String in options) {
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
                // false to the shared expanded state. Not memoized by the compiler: its remember
                // would open a group between reading and writing this slot.
                onClick = @DontMemoize {
                    onOptionSelected(option)
                    expanded.value = false
                }
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onOptionClick = onClick as () -> Unit
            composer.endReplaceGroup()
            DropdownMenuItem(
                text = {
                    Text(option,
                        Modifier,
                        if (option == value) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        fontWeight = if (option == value) FontWeight.Bold else FontWeight.Normal)
                },
                onClick = onOptionClick,
                leadingIcon = if (option == value) ({ Icon(Icons.Default.Check, contentDescription = null) }) else null
            )
        }
    }
}

/** A read-only field showing [value]; a tap opens the menu of [options]. */
@Composable
fun ModernSelectField(label: String, options: List<String>, value: String, onOptionSelected: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
            modifier = Modifier.fillMaxWidth()
        )
        // Covers the field, whose text input would take the tap
        Box(Modifier.matchParentSize().clickable { expanded.value = true })
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) { ModernSelectFieldMenuContent(options, onOptionSelected, value, expanded)(this) }
    }
}
