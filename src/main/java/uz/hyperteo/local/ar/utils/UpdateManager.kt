package uz.hyperteo.local.ar.utils

import android.app.Activity
import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import uz.hyperteo.local.ar.BuildConfig
import uz.hyperteo.local.ar.data.repository.UpdateRepository

/**
 * App self-update state shared by the activity and the settings screen.
 */
object UpdateManager {
    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState

    // A finished download, kept where UpdateRepository puts it
    private fun downloadedApk(activity: Activity): File = File(activity.getExternalFilesDir(null), "update.apk")

    /**
     * Completes an install left pending, for example while the user granted "install unknown
     * apps": an APK of another version than the running one is handed to the installer again; an
     * APK of this version was installed already and is removed.
     */
    fun checkPendingInstall(activity: Activity) {
        val apk = downloadedApk(activity)
        if (!apk.exists()) return
        val version = activity.packageManager.getPackageArchiveInfo(apk.path, 0)?.versionName
        if (version != null && version != BuildConfig.VERSION_NAME) {
            _downloadState.value = DownloadState.Completed
            UpdateRepository(activity).installUpdate(apk)
        } else {
            apk.delete()
        }
    }

    /**
     * Settings' "check for updates": hands the outcome to [onResult]. No update server is reached
     * yet (the update check comes with the portal), so every check ends as ServerError.
     */
    fun checkForUpdate(context: Context, onResult: (UpdateCheckResult) -> Unit) {
        onResult(UpdateCheckResult.ServerError)
    }
}
