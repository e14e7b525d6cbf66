package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import uz.hyperteo.local.ar.utils.StorageManager

private class BackupDatabaseAction(
    private val context: Context,
    private val isBackingUp: MutableState<Boolean>,
    private val backupResult: MutableState<StorageManager.BackupResult?>,
    private val showBackupDialog: MutableState<Boolean>
) {
    private suspend fun run() {
        // Set before the suspending call so the progress state shows for the whole backup.
        isBackingUp.value = true
        val result = StorageManager.backupDatabase(context)
        backupResult.value = result
        isBackingUp.value = false
        // Shown only after backupResult is stored, so the dialog never opens without a result.
        showBackupDialog.value = true
    }
}
