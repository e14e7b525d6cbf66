/*
 * Checks a server for a newer app version, downloads the package with resume support, and opens
 * the system installer. checkForUpdates fetches a JSON answer and parses it into UpdateInfo.
 * downloadUpdate streams bytes into a temporary file and periodically records the downloaded and
 * total byte counts in a small JSON file, so a later call can continue from that offset with an
 * HTTP Range request. When the download finishes, the temporary file is renamed to the final file
 * and the progress record is deleted. installUpdate then passes that file to the package installer
 * through a FileProvider URI. All three files live in the app's external files directory and are
 * shared by every method.
 */
package uz.hyperteo.local.ar.data.repository

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import uz.hyperteo.local.ar.data.remote.RetrofitClient

class UpdateRepository(private val context: Context) {
    
    /**
     * The record holds downloaded_bytes, total_bytes and a timestamp. If the record is missing,
     * unreadable or stale, loadProgress returns (0, 0), so the next download starts fresh.
     */
    private val progressFile = File(context.getExternalFilesDir(null), "download_progress.json")
    private val tempApkFile = File(context.getExternalFilesDir(null), "update_temp.apk")
    private val finalApkFile = File(context.getExternalFilesDir(null), "update.apk")
    
    /** Server versiyasini tekshirish */
    suspend fun checkForUpdates(currentVersion: String): Result<UpdateInfo> = withContext(Dispatchers.IO) {
        try {
            // The current version is placed into the query string as given, and the result is
            // passed through RetrofitClient.portalUrl.
            val url = URL(RetrofitClient.portalUrl("https://updates.example/.local/api/update.php?action=check_update&type=local&version=$currentVersion"))
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            
            // Reading inputStream throws on an HTTP error status, so such answers become
            // Result.failure instead of being parsed.
            val response = connection.inputStream.bufferedReader().use { it.readText() }
            val updateInfo = parseUpdateResponse(response)
            
            Result.success(updateInfo)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /** Faylni yuklab olish (resume bilan) */
    suspend fun downloadUpdate(
        updateUrl: String,
        onProgress: (Int, Long, Long) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        try {
            // Yakunlanmagan yuklab olishni tekshirish
            val progressData = loadProgress()
            // A saved pair such as (3145728, 10000000) means 3 MiB of a 10000000-byte file is
            // already on disk.
            var downloadedBytes = progressData.first
            val totalBytes = progressData.second
            
            val url = URL(updateUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            
            // Resume qilish uchun Range header
            if (downloadedBytes > 0L && tempApkFile.exists()) {
                connection.setRequestProperty("Range", "bytes=$downloadedBytes-")
            }
            
            connection.connect()
            // A server that ignores the Range, or a download with no part kept, answers 200 with the
            // whole file, which is then written from its first byte
            if (connection.responseCode == HttpURLConnection.HTTP_OK) downloadedBytes = 0L
            
            // A saved total takes priority over the header length, because a 206 reply reports
            // only the remaining bytes in Content-Length.
            val fileSize = if (totalBytes > 0L) totalBytes else connection.contentLengthLong
            // A zero or unknown length becomes -1, which switches the reports below to an
            // indeterminate -1 percent.
            val actualTotalBytes = if (fileSize > 0L) fileSize else -1L
            
            // Progress ni boshlash
            onProgress(0, downloadedBytes, if (actualTotalBytes > 0L) actualTotalBytes else downloadedBytes)
            
            // A resume opens the existing file in rw mode and seeks past the kept bytes. A fresh
            // start deletes any leftover file first, so no old tail survives beyond the new data.
            val output = if (downloadedBytes > 0L && tempApkFile.exists()) {
                RandomAccessFile(tempApkFile, "rw").also {
                    it.seek(downloadedBytes)
                }
            } else {
                tempApkFile.delete()
                RandomAccessFile(tempApkFile, "rw")
            }
            
            val input = connection.inputStream
            val buffer = ByteArray(8192)
            var bytesRead: Int
            
            while (input.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
                downloadedBytes += bytesRead
                
                // Progress saqlash har MB da
                if (downloadedBytes % (1024 * 1024) < buffer.size) {
                    saveProgress(downloadedBytes, actualTotalBytes)
                }
                
                if (actualTotalBytes > 0L) {
                    // Multiplying before dividing keeps integer precision: 5242880 of 10485760
                    // gives 50.
                    val progress = (downloadedBytes * 100 / actualTotalBytes).toInt()
                    onProgress(progress, downloadedBytes, actualTotalBytes)
                } else {
                    onProgress(-1, downloadedBytes, actualTotalBytes)
                }
            }
            
            output.close()
            input.close()
            connection.disconnect()
            
            // Faylni yakuniy joyga ko'chirish
            if (tempApkFile.exists()) {
                // Any old final file is removed first so the rename has a free target name.
                if (finalApkFile.exists()) {
                    finalApkFile.delete()
                }
                tempApkFile.renameTo(finalApkFile)
            }
            
            // Progressni tozalash
            clearProgress()
            
            Result.success(finalApkFile)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /** Yuklab olish progresini olish */
    fun getDownloadProgress(): Pair<Long, Long> {
        return loadProgress()
    }
    
    /** Yuklab olishni to'xtatib turish bor yoki yo'qligini tekshirish */
    fun hasIncompleteDownload(): Boolean {
        val data = loadProgress()
        // This needs a known total larger than the saved count, so a record with total -1 (unknown
        // size) never counts as incomplete.
        return data.first > 0L && data.first < data.second && tempApkFile.exists()
    }
    
    /** Yakunlanmagan yuklab olishni tozalash */
    fun clearIncompleteDownload() {
        // This removes the record and both files, so the next downloadUpdate sends no Range
        // header.
        clearProgress()
        if (tempApkFile.exists()) {
            tempApkFile.delete()
        }
        if (finalApkFile.exists()) {
            finalApkFile.delete()
        }
    }
    
    /** Faylni o'rnatish uchun intent yaratish */
    fun installUpdate(apkFile: File) {
        // The authority must match a provider declared for the app, and the file must lie in a
        // path that provider shares; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile
        )
        
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets an Activity start from a non-Activity context, and the read grant lets
            // the installer open the content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        
        context.startActivity(intent)
    }
    
    private fun saveProgress(downloaded: Long, total: Long) {
        try {
            val json = JSONObject().apply {
                put("downloaded_bytes", downloaded)
                put("total_bytes", total)
                put("timestamp", System.currentTimeMillis())
            }
            // Write failures are swallowed, so a lost save only means a later resume starts from
            // an older offset or from zero.
            progressFile.writeText(json.toString())
        } catch (_: Exception) {}
    }
    
    private fun loadProgress(): Pair<Long, Long> {
        return try {
            if (progressFile.exists()) {
                val json = JSONObject(progressFile.readText())
                val downloaded = json.optLong("downloaded_bytes", 0L)
                val total = json.optLong("total_bytes", 0L)
                val timestamp = json.optLong("timestamp", 0L)
                
                // 7 kundan keyin eskirgan progressni o'chirish
                val sevenDays = 7 * 24 * 60 * 60 * 1000L
                // Records older than seven days, or with no timestamp (read as 0), are deleted and
                // reported as (0, 0).
                if (System.currentTimeMillis() - timestamp > sevenDays) {
                    clearProgress()
                    Pair(0L, 0L)
                } else {
                    Pair(downloaded, total)
                }
            } else {
                Pair(0L, 0L)
            }
        } catch (_: Exception) {
            Pair(0L, 0L)
        }
    }
    
    private fun clearProgress() {
        if (progressFile.exists()) {
            progressFile.delete()
        }
    }
    
    /**
     * A malformed body throws JSONException, which checkForUpdates turns into a failure.
     */
    private fun parseUpdateResponse(response: String): UpdateInfo {
        val json = JSONObject(response)
        val success = json.optBoolean("success")
        
        // An answer without success true yields an UpdateInfo that marks the app as latest, with
        // version "1.0.2" and an empty URL.
        if (!success) {
            return UpdateInfo(
                latestVersion = "1.0.2",
                updateUrl = "",
                updateSize = "",
                isLatest = true,
                isForceUpdate = false,
                changelog = emptyList()
            )
        }
        
        // A missing data object falls back to an empty one, so every field takes its default,
        // which again reports isLatest true.
        val data = json.optJSONObject("data") ?: JSONObject()
        val isLatest = data.optBoolean("is_latest", true)
        val version = data.optString("version", "1.0.2")
        val updateUrl = data.optString("update_url", "")
        val updateSize = data.optString("update_size", "")
        val isForce = data.optBoolean("is_force_update", false)
        
        val changelogArray = data.optJSONArray("changelog")
        val changelog = mutableListOf<String>()
        if (changelogArray != null) {
            // Entries are converted to strings one at a time and keep their order; a missing or
            // empty array gives an empty list.
            for (i in 0 until changelogArray.length()) {
                changelog.add(changelogArray.optString(i))
            }
        }
        
        return UpdateInfo(
            latestVersion = version,
            updateUrl = updateUrl,
            updateSize = updateSize,
            isLatest = isLatest,
            isForceUpdate = isForce,
            changelog = changelog
        )
    }
}
