/*
 * Runs an encrypted backup off the main thread and reports it through three Compose states owned
 * by the screen. The busy flag rises first, then the result is stored and the flag cleared before
 * the dialog flag opens.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uz.hyperteo.local.ar.utils.EncryptedBackupTask
import uz.hyperteo.local.ar.utils.StorageManager

private class BackupDatabaseAction(
    private val context: Context,
    private val isBackingUp: MutableState<Boolean>,
    private val backupResult: MutableState<StorageManager.BackupResult?>,
    private val showBackupDialog: MutableState<Boolean>
) {
    suspend fun run() {
        isBackingUp.value = true
        // The task object is the withContext block itself, so the writes below resume on the
        // caller's dispatcher.
        val result = withContext(Dispatchers.IO, EncryptedBackupTask(context))
        backupResult.value = result
        isBackingUp.value = false
        showBackupDialog.value = true
    }
}

// Creates a backup in the format that the restore reads, with the screen's state around it
internal suspend fun runBackup(
    context: Context,
    isBackingUp: MutableState<Boolean>,
    backupResult: MutableState<StorageManager.BackupResult?>,
    showBackupDialog: MutableState<Boolean>
) = BackupDatabaseAction(context, isBackingUp, backupResult, showBackupDialog).run()
