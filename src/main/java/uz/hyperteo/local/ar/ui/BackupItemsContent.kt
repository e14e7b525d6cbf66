/*
 * Renders one backup file row of a lazy list and turns its two callbacks into state changes.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.io.File

import uz.hyperteo.local.ar.utils.StorageManager

@Composable
internal fun LazyItemScope.BackupItemsContent(
    items: List<File>,
    index: Int,
    context: Context,
    pendingRestoreFile: MutableState<File?>,
    refreshKey: MutableState<Int>,
) {
    // The index must lie within items, or get throws.
    val file = items.get(index)
    BackupItem(
        file,
        {
            // Restore does not run here; the file is only stored in pendingRestoreFile.
            pendingRestoreFile.value = file
        },
        {
            StorageManager.deleteBackup(context, file)
            // Bump the key so the backup list is reloaded.
            refreshKey.value = refreshKey.value + 1
        },
    )
}
