/*
 * Top-bar action that shows a search icon button. Tapping the button sets the shared search-dialog
 * flag to true, and whatever reads that state decides what appears.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DebtorsSearchAction(private val showSearchDialog: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The string is the icon's content description, which accessibility services read aloud.
        IconButton(onClick = { showSearchDialog.value = true }) { Icon(Icons.Default.Search, "Qidirish") }
    }
}
