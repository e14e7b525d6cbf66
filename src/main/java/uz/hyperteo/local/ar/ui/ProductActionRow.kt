/*
 * Draws two equal-width outlined buttons side by side. The first calls the caller's archive
 * navigation callback, and the second only sets the shared dialog flag to true. Neither button
 * shows a dialog itself. The caller owns showPercentageChangeDialog, watches it, and must set it
 * back to false so that a later tap changes the value again.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProductActionRow(
    onNavigateToArchived: () -> Unit,
    showPercentageChangeDialog: MutableState<Boolean>
) {
    // Both buttons take weight 1f, so after the 10dp gap each gets half of the remaining width;
    // for example, a 330dp row leaves 160dp per button.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton(
            onClick = onNavigateToArchived,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(14.dp)
        ) {
            Icon(Icons.Default.Archive, null)
            Spacer(Modifier.width(8.dp))
            Text("Архив")
        }
        OutlinedButton(
            onClick = { showPercentageChangeDialog.value = true },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(14.dp)
        ) {
            Icon(Icons.Default.Percent, null)
            Spacer(Modifier.width(8.dp))
            Text("Цены по проценту")
        }
    }
}
