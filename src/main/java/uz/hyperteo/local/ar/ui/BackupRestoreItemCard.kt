/*
 * Puts the backup section in a full-width elevated card so it can be shown as one entry of a lazy
 * list. It keeps the same five values as BackupRestoreCardContent and forwards them unchanged.
 * Content is a LazyItemScope extension, so it can only be called from inside an item block.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import java.io.File

/**
 * Full-width card shown as a list item of the backup screen, wrapping [BackupRestoreCardContent].
 */
internal class BackupRestoreItemCard(private val backupList: List<File>,
                                     private val context: Context,
                                     private val backupPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
                                     private val pendingRestoreFile: MutableState<File?>,
                                     private val refreshKey: MutableState<Int>) {
    @Composable
    fun LazyItemScope.Content() {
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            // A new BackupRestoreCardContent is built on each recomposition. Inside apply, that
            // object and the card's ColumnScope lambda receiver are both in scope, which lets the
            // ColumnScope extension Content resolve.
            BackupRestoreCardContent(
                backupList              = backupList,
                context                 = context,
                backupPickerLauncher    = backupPickerLauncher,
                pendingRestoreFile      = pendingRestoreFile,
                refreshKey              = refreshKey
            ).apply { Content() }
        }
    }
}
