package uz.hyperteo.local.ar.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import uz.hyperteo.local.ar.R

/**
 * Handles image save result: crops center square, compresses to JPEG at 50% quality,
 * returns the resulting Uri to the caller via [onImageCaptured]. CameraX calls it on the camera
 * executor; the toasts and the caller's callbacks are posted to the main thread.
 */
class CapturedPhotoProcessor internal constructor(
    private val photoFile: File,
    private val context: Context,
    private val onImageCaptured: (Uri) -> Unit,
    private val onDismiss: () -> Unit
) : ImageCapture.OnImageSavedCallback {

    /**
     * output is not read; the saved image is read back from photoFile.
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        try {
            // A null decode returns early without calling onImageCaptured or onDismiss, so the
            // dialog stays open with no message.
            val decoded = photoFile.inputStream().use { BitmapFactory.decodeStream(it) } ?: return
            // Upright as the EXIF orientation tag that CameraX writes says
            val rotation = Matrix().apply { postRotate(ExifInterface(photoFile).rotationDegrees.toFloat()) }
            // After a 90 or 270 degree turn, width and height swap, so a 4000x3000 photo becomes
            // 3000x4000 before the crop.
            val rotatedBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, rotation, true)

            // Centre crop to a square; a 4000x3000 image gives size 3000, x 500, y 0.
            val size = minOf(rotatedBitmap.width, rotatedBitmap.height)
            // Integer division; an odd difference leaves the extra pixel on the right or bottom
            // edge.
            val x = (rotatedBitmap.width - size) / 2
            val y = (rotatedBitmap.height - size) / 2

            val finalBitmap = Bitmap.createBitmap(rotatedBitmap, x, y, size, size)

            // The timestamp keeps each capture in a separate cache file instead of overwriting an
            // earlier one.
            val finalFile = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            // Quality 50 gives a smaller file at the cost of detail; use closes the stream even if
            // compress throws.
            FileOutputStream(finalFile).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            }

            // The result is delivered before onDismiss, so the caller gets the Uri while the
            // dialog is still open.
            ContextCompat.getMainExecutor(context).execute {
                onImageCaptured(Uri.fromFile(finalFile))
                onDismiss()
            }

        } catch (e: Exception) {
            // Decode, crop or write failures show a toast and leave the dialog open.
            ContextCompat.getMainExecutor(context).execute {
                // An exception with no message shows the error text with an empty detail.
                Toast.makeText(
                    context,
                    context.getString(R.string.error_with_message, e.message ?: ""),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onError(exception: ImageCaptureException) {
        // The exception's detail is not shown, only the generic camera error. The dialog stays
        // open and onImageCaptured is not called.
        ContextCompat.getMainExecutor(context).execute {
            Toast.makeText(context, context.getString(R.string.camera_error), Toast.LENGTH_SHORT).show()
        }
    }
}
