package uz.hyperteo.local.ar.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.BuildConfig
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.repository.UpdateRepository

/**
 * App self-update state shared by the activity and the settings screen.
 */
object UpdateManager {
    /**
     * Written only here, read outside as the StateFlow below.
     */
    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later checks and
     * downloads still run; Main puts callbacks on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var download: Job? = null
    // The update being downloaded, so that a paused download resumes it
    private var downloading: UpdateInfo? = null

    // A finished download, kept where UpdateRepository puts it
    private fun downloadedApk(activity: Activity): File = File(activity.getExternalFilesDir(null), "update.apk")

    /**
     * Completes an install left pending, for example while the user granted "install unknown
     * apps": an APK of another version than the running one is handed to the installer again; an
     * APK of this version was installed already and is removed.
     */
    fun checkPendingInstall(activity: Activity) {
        val apk = downloadedApk(activity)
        // No file means nothing is pending.
        if (!apk.exists()) return
        val version = activity.packageManager.getPackageArchiveInfo(apk.path, 0)?.versionName
        // A null version (the file is no readable APK) or this app's own version means the file is
        // deleted.
        if (version != null && version != BuildConfig.VERSION_NAME) {
            _downloadState.value = DownloadState.Completed
            UpdateRepository(activity).installUpdate(apk)
        } else {
            apk.delete()
        }
    }

    /**
     * Settings' "check for updates": UpdateRepository asks the update server about this version and
     * [onResult] gets, on the main thread, the newer version with its changelog as release notes,
     * NoUpdate, or ServerError when the server cannot be reached or answers with an error.
     */
    fun checkForUpdate(context: Context, onResult: (UpdateCheckResult) -> Unit) {
        // The application context is used because the scope outlives any activity.
        scope.launch {
            val result = UpdateRepository(context.applicationContext).checkForUpdates(BuildConfig.VERSION_NAME).fold(
                onSuccess = { found ->
                    if (found.isLatest) UpdateCheckResult.NoUpdate
                    else UpdateCheckResult.UpdateAvailable(
                        UpdateInfo(version = found.latestVersion, apk_url = found.updateUrl, size_formatted = found.updateSize)
                            .apply { releaseNotes = ReleaseNotes(features = found.changelog) }
                    )
                },
                onFailure = { UpdateCheckResult.ServerError }
            )
            // Called on Main, the scope's dispatcher.
            onResult(result)
        }
    }

    /**
     * Downloads the update's APK through UpdateRepository, which continues an unfinished download
     * with an HTTP Range request, then hands it to the installer.
     */
    fun startDownload(context: Context, info: UpdateInfo) {
        // A second call while a download runs is ignored; a cancelled Job is no longer active, so
        // resume can start again.
        if (download?.isActive == true) return
        // Kept in memory only, so resume after a process restart does nothing.
        downloading = info
        val appContext = context.applicationContext
        val started = System.currentTimeMillis()
        // Speed counts from the first reported byte count, so bytes already on disk from an
        // earlier run are excluded: resumed at 40 MB, 50 MB after 10 s gives 1 MB/s, not 5.
        var firstBytes = -1L
        download = scope.launch {
            val result = UpdateRepository(appContext).downloadUpdate(info.apk_url) { progress, downloaded, total ->
                // A paused download stops here, at its next block
                ensureActive()
                if (firstBytes < 0) firstBytes = downloaded
                // maxOf avoids dividing by zero when the first callback comes in the same
                // millisecond.
                val bytesPerSecond = (downloaded - firstBytes) * 1000.0 / maxOf(1L, System.currentTimeMillis() - started)
                // Seconds left: 30 MB remaining at 1 MB/s gives 30; 0 while no speed is known.
                val eta = if (bytesPerSecond > 0) ((total - downloaded) / bytesPerSecond).toLong() else 0L
                _downloadState.update {
                    // Speed is passed in MiB/s; once cancelled, a late callback leaves the Paused
                    // state in place.
                    if (isActive) DownloadState.Downloading(progress, downloaded, total, bytesPerSecond / 1_048_576, eta) else it
                }
            }
            result.fold(
                onSuccess = { apk ->
                    _downloadState.value = DownloadState.Completed
                    install(appContext, apk)
                },
                onFailure = { _downloadState.value = DownloadState.Error(it.message ?: it.toString()) }
            )
        }
    }

    /** Stops the download; the bytes already saved stay for [resumeDownload]. */
    fun pauseDownload() {
        // Cancel first, then turn Downloading into Paused with its progress; Idle, Completed and
        // Error stay as they are.
        download?.cancel()
        _downloadState.update {
            if (it is DownloadState.Downloading) DownloadState.Paused(it.progress, it.downloadedBytes, it.totalBytes) else it
        }
    }

    fun resumeDownload(context: Context) {
        // Does nothing if no download was started in this process.
        downloading?.let { startDownload(context, it) }
    }

    // The installer needs the user's leave to install unknown apps; without it their settings page opens
    private fun install(context: Context, apk: File) {
        if (context.packageManager.canRequestPackageInstalls()) {
            UpdateRepository(context).installUpdate(apk)
        } else {
            Toast.makeText(context, R.string.install_unknown_sources_permission, Toast.LENGTH_LONG).show()
            // NEW_TASK is needed because the context here is the application context, not an
            // activity.
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
