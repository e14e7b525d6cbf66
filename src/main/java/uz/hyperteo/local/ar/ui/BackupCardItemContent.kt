/*
 * Wraps the backup card body in a full-width elevated card for use as a lazy-list item. It holds
 * no state and forwards every argument unchanged to BackupCardColumn.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import uz.hyperteo.local.ar.utils.StorageManager

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.BackupCardItemContent(
    scope: CoroutineScope,
    context: Context,
    isBackingUp: MutableState<Boolean>,
    backupResult: MutableState<StorageManager.BackupResult?>,
    showBackupDialog: MutableState<Boolean>,
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
        BackupCardColumn(scope, context, isBackingUp, backupResult, showBackupDialog)
    }
}
