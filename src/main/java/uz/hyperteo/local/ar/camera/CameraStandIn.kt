package uz.hyperteo.local.ar.camera

import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.ImageCapture
import java.io.File

/**
 * Stand-in for the camera on a device that has none (the manifest does not require one, and
 * Robolectric has none): the dialogs open and close without CameraX or ML Kit, and the open
 * dialog leaves its result callback here, to be handed a decoded code or a saved photo as the
 * camera would hand them.
 */
internal object CameraStandIn {
    /** The open scanner's handler of one decoded value. */
    var scanResult: ((String?) -> Unit)? = null

    /** The photo file and saved-image callback of the capture dialog's last shutter press. */
    var capture: Pair<File, ImageCapture.OnImageSavedCallback>? = null

    /**
     * True when the system reports no camera of any kind; the dialogs then skip CameraX and pass
     * their results through this object instead.
     */
    fun standsIn(context: Context): Boolean =
        !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
