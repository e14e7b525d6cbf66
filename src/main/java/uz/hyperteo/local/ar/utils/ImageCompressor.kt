/*
 * Shrinks an image from a content URI to fit within 512 by 512 pixels. It re-encodes the image as
 * JPEG in the app cache and returns a file URI to that copy, or null if decoding or writing fails.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

object ImageCompressor {

    fun compressImage(context: Context, uri: Uri): Uri? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()

            if (bitmap == null) return null

            val maxSize = 512
            // The smaller ratio keeps the aspect: a 2048x1024 image gives scale 0.25, so 512x256,
            // while a 100x100 image gives 5.12 and is scaled up to 512x512.
            val scale = min(maxSize.toFloat() / bitmap.width, maxSize.toFloat() / bitmap.height)
            val newWidth = (bitmap.width * scale).roundToInt()
            val newHeight = (bitmap.height * scale).roundToInt()

            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            bitmap.recycle()

            // The timestamp keeps file names distinct between calls.
            val tempFile = File(context.cacheDir, "compressed_${System.currentTimeMillis()}.jpg")
            val outputStream = FileOutputStream(tempFile)
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
            outputStream.flush()
            outputStream.close()

            scaledBitmap.recycle()

            Uri.fromFile(tempFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
