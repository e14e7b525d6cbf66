/*
 * Supplies the label for a backup button: a row-scoped composable that shows either a spinner with
 * busy text or a backup icon with idle text, picked by a shared Boolean state. The entry function
 * wraps that state in a private holder and runs its content with the caller's row as receiver.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

private class BackupButtonContent(
    private val isBackingUp: MutableState<Boolean>
) {
    @Composable fun RowScope.content(): Unit {
        // Reading the state's value here makes Compose recompose this label whenever the flag
        // flips.
        if (isBackingUp.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.creating_backup))
        } else {
            // A null contentDescription leaves accessibility to the Text beside the icon.
            Icon(Icons.Default.Backup, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.create_backup))
        }
    }
}

@Composable
internal fun RowScope.backupButtonLabel(isBackingUp: MutableState<Boolean>) =
    with(BackupButtonContent(isBackingUp)) { content() }
