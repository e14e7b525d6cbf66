/*
 * Two composables for the app update flow. Both hand download actions straight to UpdateManager,
 * and the caller's callbacks only change what is on screen. UpdateDialog shows one of the three
 * UpdateCheckResult cases, and only the available case gets "update now" and "later" buttons.
 * DownloadProgressCard draws only for a Downloading or Paused DownloadState and nothing for any
 * other. The caller must keep passing the latest state, since the pause and resume button is
 * chosen from it.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.DownloadState
import uz.hyperteo.local.ar.utils.UpdateCheckResult
import uz.hyperteo.local.ar.utils.UpdateManager

/**
 * An update check's outcome: the new version with its size and release notes and a button that
 * starts the download, "no update", or the check's failure.
 */
@Composable
fun UpdateDialog(result: UpdateCheckResult, onDownload: () -> Unit, onDismiss: () -> Unit) {
    // The context is read during composition because the click lambda below cannot read
    // composition locals itself.
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.updates)) },
        text = {
            when (result) {
                is UpdateCheckResult.UpdateAvailable -> Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(stringResource(R.string.new_version_available, result.info.version), fontWeight = FontWeight.Bold)
                    // The size line is left out when size_formatted is empty.
                    if (result.info.size_formatted.isNotEmpty()) Text(stringResource(R.string.update_size, result.info.size_formatted))
                    // Missing release notes and a missing feature list both become an empty list,
                    // which drops the "What's new" heading.
                    val notes = result.info.releaseNotes?.features.orEmpty()
                    if (notes.isNotEmpty()) {
                        Text(stringResource(R.string.whats_new), Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold)
                        notes.forEach { Text("• $it") }
                    }
                }
                UpdateCheckResult.NoUpdate -> Text(stringResource(R.string.latest_version_message))
                UpdateCheckResult.ServerError -> Text(stringResource(R.string.update_check_failed))
            }
        },
        confirmButton = {
            if (result is UpdateCheckResult.UpdateAvailable) {
                // The download is asked to start first, and the caller's onDownload runs after it.
                TextButton(onClick = { UpdateManager.startDownload(context, result.info); onDownload() }) {
                    Text(stringResource(R.string.update_now))
                }
            } else {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) }
            }
        },
        dismissButton = {
            if (result is UpdateCheckResult.UpdateAvailable) TextButton(onClick = onDismiss) { Text(stringResource(R.string.later)) }
        }
    )
}

/** The running or paused download: percent, megabytes, speed and time left, pause or resume, and "continue in background". */
@Composable
fun DownloadProgressCard(state: DownloadState, onBackground: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Any state other than Downloading or Paused returns from the composable before anything is
    // drawn; progress is a percentage, which the bar divides by 100.
    val (progress, downloaded, total) = when (state) {
        is DownloadState.Downloading -> Triple(state.progress, state.downloadedBytes, state.totalBytes)
        is DownloadState.Paused -> Triple(state.progress, state.downloadedBytes, state.totalBytes)
        else -> return
    }
    Card(modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.downloading, progress), fontWeight = FontWeight.Bold)
            // For example, a progress of 45 fills the bar to 0.45.
            LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
            // Bytes are shown in mebibytes: 5_242_880 downloaded bytes become "5.0".
            Text("%.1f / %.1f MB".format(downloaded / 1_048_576.0, total / 1_048_576.0))
            if (state is DownloadState.Downloading) {
                // Speed and time left appear only while downloading; the ETA is truncated, so 12.9
                // seconds shows as 12.
                Text("%.2f MB/s · ".format(state.speedMbps) + stringResource(R.string.eta_seconds_left, state.etaSeconds.toInt()))
            }
            Row {
                // When paused the button resumes, which needs the context; otherwise it pauses.
                if (state is DownloadState.Paused) {
                    TextButton(onClick = { UpdateManager.resumeDownload(context) }) { Text(stringResource(R.string.continue_btn)) }
                } else {
                    TextButton(onClick = { UpdateManager.pauseDownload() }) { Text(stringResource(R.string.stop)) }
                }
                TextButton(onClick = onBackground) { Text(stringResource(R.string.move_to_background)) }
            }
        }
    }
}
