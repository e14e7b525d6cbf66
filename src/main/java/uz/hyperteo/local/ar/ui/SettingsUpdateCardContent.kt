/*
 * Renders the body of the update-check card as one ListItem with a fixed headline and empty
 * supporting and trailing slots. The class is itself a composable function of ColumnScope, so an
 * instance can be handed over as card content. It only reads the Boolean state; the caller owns it
 * and flips it while a check runs.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Содержимое карточки проверки обновлений: индикатор загрузки во время проверки, иначе иконка
internal class SettingsUpdateCardContent(
    private val isCheckingUpdate: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(elevatedCard: ColumnScope) {
        ListItem(
            headlineContent = { Text("Проверить обновления") },
            supportingContent = {},
            leadingContent = {
                if (isCheckingUpdate.value) {
                    // Reading the state's value inside this slot makes Compose recompose it when
                    // the flag changes, swapping spinner and icon. The 24 dp size matches the
                    // standard Material icon size, so both fill the same space.
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Default.SystemUpdate, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                }
            },
            trailingContent = {}
        )
    }
}
