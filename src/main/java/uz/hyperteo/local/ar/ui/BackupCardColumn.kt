/*
 * Lays out the backup card's body: a bold title and a muted description above a full-width button,
 * separated by 8 dp and 12 dp gaps, all inside 16 dp padding. The button starts runBackup in the
 * caller's coroutine scope and passes it the three MutableState holders unchanged.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.StorageManager

/**
 * The caller owns all three state holders, so any values runBackup writes to them are visible
 * wherever else the caller reads them.
 */
@Composable
internal fun BackupCardColumn(
    scope: CoroutineScope,
    context: Context,
    isBackingUp: MutableState<Boolean>,
    backupResult: MutableState<StorageManager.BackupResult?>,
    showBackupDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
    ) {
        Text(
            text = stringResource(R.string.create_backup),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(
            modifier = Modifier.height(8.dp),
        )
        Text(
            text = stringResource(R.string.create_backup_desc),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(
            modifier = Modifier.height(12.dp),
        )
        // Reading isBackingUp.value here recomposes the button whenever the flag changes. While
        // the flag is true the button is disabled, so a tap cannot launch a second runBackup. The
        // label composable receives the same flag.
        Button(
            onClick = { scope.launch { runBackup(context, isBackingUp, backupResult, showBackupDialog) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBackingUp.value,
            content = { backupButtonLabel(isBackingUp) },
        )
    }
}
