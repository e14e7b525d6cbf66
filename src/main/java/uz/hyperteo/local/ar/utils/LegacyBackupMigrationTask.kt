/*
 * Converts each backup_*.db file in the storage backup directory into a zip archive ending in
 * .bakup, holding a metadata.json entry followed by the raw database bytes under the entry
 * mymarket_db. The class is a suspending function of a CoroutineScope. Its invoke walks the
 * matching files one at a time, deletes each source only after its archive is written, and
 * collects the names of files that threw. The returned MigrationResult has success false only when
 * the directory is missing or an error escapes the per-file loop.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import uz.hyperteo.local.ar.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

/**
 * Migrates existing .db backups to the new .bakup format with metadata
 */
internal class LegacyBackupMigrationTask(
    private val context: Context
) : suspend (CoroutineScope) -> StorageManager.MigrationResult {

    override suspend fun invoke(scope: CoroutineScope): StorageManager.MigrationResult {
        return try {
            // A null backup directory ends the migration as a failure before any file is read.
            val backupDir = StorageManager.getBackupDir(context) ?: return StorageManager.MigrationResult(false, context.getString(R.string.storage_not_found))
            // A null listing is treated like an empty folder.
            val existingBackups = backupDir.listFiles { file ->
                file.extension == "db" && file.name.startsWith("backup_")
            } ?: emptyArray()

            // Finding no matching files still counts as success, with zero migrated.
            if (existingBackups.isEmpty()) {
                return StorageManager.MigrationResult(true, context.getString(R.string.migration_no_backups), 0)
            }

            var migratedCount = 0
            val failedFiles = mutableListOf<String>()

            for (dbFile in existingBackups) {
                try {
                    // Locale.ROOT keeps the name pattern independent of the device locale, so a
                    // file last modified at 14:05:03 becomes backup_<day>_140503_migrated.bakup.
                    val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT)
                    val timestampFormatted = dateFormat.format(Date(dbFile.lastModified()))
                    val newName = "backup_${timestampFormatted}_migrated.bakup"
                    val bakFile = File(backupDir, newName)

                    ZipOutputStream(FileOutputStream(bakFile)).use { zos ->
                        val metadata = JSONObject().apply {
                            put("version", 24)
                            put("appVersion", "5.1.8")
                            put("timestamp", dbFile.lastModified())
                            put("timestampFormatted", timestampFormatted)
                            put("databaseName", "mymarket_db")
                            put("migratedFrom", dbFile.name)
                        }

                        // The metadata entry is written before the database bytes.
                        zos.putNextEntry(ZipEntry("metadata.json"))
                        zos.write(metadata.toString().toByteArray(Charsets.UTF_8))
                        zos.closeEntry()

                        zos.putNextEntry(ZipEntry("mymarket_db"))
                        dbFile.inputStream().use { inputStream ->
                            inputStream.copyTo(zos)
                        }
                        zos.closeEntry()
                    }

                    // This line runs only after the archive closes without throwing, so an error
                    // while writing leaves the original .db in place.
                    dbFile.delete()
                    migratedCount++

                } catch (_: Exception) {
                    // A failed file is recorded and the loop moves on without counting it as
                    // migrated.
                    failedFiles.add(dbFile.name)
                }
            }

            // Any failure switches to the partial message, which lists the failed names separated
            // by commas, while the result still reports success.
            val message = if (failedFiles.isEmpty()) {
                context.getString(R.string.migration_success_count, migratedCount)
            } else {
                context.getString(R.string.migration_partial_count, migratedCount, failedFiles.size, failedFiles.joinToString(", "))
            }

            StorageManager.MigrationResult(true, message, migratedCount)

        } catch (e: Exception) {
            // Errors outside the per-file loop produce a failure result carrying the exception
            // message.
            StorageManager.MigrationResult(false, context.getString(R.string.error_format, e.message))
        }
    }
}
