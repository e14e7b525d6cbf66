/*
 * Builds the backup section: a header row with a title and a button that starts the file picker,
 * then either a "no backups" message or a height-capped scrolling list with one BackupRestoreItem
 * per file. The class only reads backupList; the picker result is not handled here but by whatever
 * callback was registered with backupPickerLauncher. The shared pendingRestoreFile and refreshKey
 * states are passed unchanged to every row. Content is a ColumnScope extension, so callers must
 * invoke it inside a column receiver, as BackupRestoreItemCard does within its card.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import uz.hyperteo.local.ar.R

/**
 * The list of available backups is displayed here, together with a button that opens a file picker
 * to choose a backup file.
 */
internal class BackupRestoreCardContent(
    private val backupList:         List<File>,
    private val context:            Context,
    private val backupPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingRestoreFile: MutableState<File?>,
    private val refreshKey:         MutableState<Int>
) {
    /**
     * The ColumnScope receiver is never used by the body; it only limits where Content can be
     * called from.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // fillMaxWidth gives SpaceBetween room to push the title to the left edge and the
            // button to the right edge; if the row only wrapped its content, the two would sit
            // side by side.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.available_backups),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Button(
                    onClick = { backupPickerLauncher.launch("*/*") },
                    modifier = Modifier.height(36.dp)
                ) { BackupRestoreButtonLabel() }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // An empty list shows a hint instead of a zero-height list, so the section never looks
            // blank.
            if (backupList.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_backups),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // The 300.dp cap keeps this list a bounded size. If it sits inside a vertically
                // scrolling parent, the cap also prevents the infinite-height constraint that a
                // nested lazy list in the same direction cannot accept.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 300.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // No key is given, so rows are identified by their position. Every row
                    // receives the same two state objects, so a change made in one row is seen by
                    // all of them.
                    items(backupList) { backup ->
                        BackupRestoreItem(
                            backup              = backup,
                            context             = context,
                            pendingRestoreFile  = pendingRestoreFile,
                            refreshKey          = refreshKey
                        )
                    }
                }
            }
        }
    }
}
