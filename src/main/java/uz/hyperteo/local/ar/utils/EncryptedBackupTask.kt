/*
 * Builds a timestamped, encrypted backup of the app database and its preferences, and reports the
 * outcome as a BackupResult instead of throwing. The steps run in a fixed order. It finds the
 * backup folder and checks that the database exists, forces a WAL checkpoint, then writes a ZIP of
 * metadata.json plus each database file encrypted by StorageManager.encryptBytes. After that it
 * saves every preferences file encrypted into a prefs_ folder and prunes those folders. One
 * timestamp string ties the archive name, the prefs folder and the metadata together.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.StorageManager.BackupResult

/**
 * ✅ Ma'lumotlar bazasini shifrlangan .bakup arxiviga zaxiralash
 *
 * 1. WAL Checkpoint — ma'lumotlarni asosiy DB ga ko'chirish
 * 2. metadata.json va shifrlangan DB / WAL / SHM fayllarini ZIP ga yozish
 * 3. SharedPreferences fayllarini shifrlab saqlash
 * 4. Eski prefs zaxiralarini tozalash
 */
internal class EncryptedBackupTask(
    private val context: Context
) : suspend (CoroutineScope) -> BackupResult {

    override suspend fun invoke(scope: CoroutineScope): BackupResult {
        return try {
        // A null backup folder ends the task with a storage-not-found result before any file is
        // read.
        val backupDir = StorageManager.getBackupDir(context)
            ?: return BackupResult(
                success = false,
                message = context.getString(R.string.storage_not_found)
            )

        // ✅ filesDir (ichki xotira)
        val dbName = "mymarket_db"
        val dbDir = context.filesDir
        val dbFile = File(dbDir, dbName)
        val walFile = File(dbDir, "$dbName-wal")
        val shmFile = File(dbDir, "$dbName-shm")

        // Either file is enough. If only the WAL exists, the archive holds metadata and the WAL
        // entry but no main database entry.
        if (!dbFile.exists() && !walFile.exists()) {
            return BackupResult(
                success = false,
                message = context.getString(R.string.database_not_found)
            )
        }

        // ✅ WAL Checkpoint — ma'lumotlarni asosiy faylga ko'chirish
        try {
            // A FULL checkpoint folds WAL pages into the main file, so the copied main file holds
            // the committed data. Any failure here is swallowed, and the backup goes on with the
            // files as they are.
            val db = AppDatabaseCompanion.getInstance()
            val openHelper = db.openHelper
            val writableDb = openHelper.writableDatabase
            val cursor =
                writableDb.query("PRAGMA wal_checkpoint(FULL)")
            // The pragma runs when the cursor is first moved, not when it is made
            cursor.moveToFirst()
            cursor.close()
        } catch (e: Exception) {
            // ✅ WAL checkpoint xatosi e'tiborsiz qoldiriladi
        }

        // Locale.ROOT keeps the digits independent of the device locale. The string reads year,
        // month, day, an underscore, then hour, minute and second.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())
        val backupFileName = "backup_$timestamp.bakup"
        val backupFile = File(backupDir, backupFileName)

        // ✅ ZIP yaratish (.bakup format)
        ZipOutputStream(FileOutputStream(backupFile)).use { zipOut ->

            val metadata = JSONObject().apply {
                put("version", 24)
                put("appVersion", "5.1.8")
                // ✅ Zaxira paytidagi millisekund
                put("timestamp", System.currentTimeMillis())
                put("timestampFormatted", timestamp)
                put("databaseName", dbName)
            }

            // The metadata is written first as plain UTF-8 JSON and is not encrypted.
            zipOut.putNextEntry(ZipEntry("metadata.json"))
            zipOut.write(metadata.toString().toByteArray(Charsets.UTF_8))
            zipOut.closeEntry()

            // The file is read whole into memory and encrypted as one block, so the entry holds
            // only the encrypted bytes.
            if (dbFile.exists()) {
                zipOut.putNextEntry(ZipEntry(dbName))
                val encryptedData = FileInputStream(dbFile).use { it.readBytes() }
                zipOut.write(StorageManager.encryptBytes(encryptedData))
                zipOut.closeEntry()
            }

            // Empty WAL and SHM files are skipped, while the main file is written whenever it
            // exists, even if empty.
            if (walFile.exists() && walFile.length() > 0) {
                zipOut.putNextEntry(ZipEntry("$dbName-wal"))
                val encryptedData = FileInputStream(walFile).use { it.readBytes() }
                zipOut.write(StorageManager.encryptBytes(encryptedData))
                zipOut.closeEntry()
            }

            if (shmFile.exists() && shmFile.length() > 0) {
                zipOut.putNextEntry(ZipEntry("$dbName-shm"))
                val encryptedData = FileInputStream(shmFile).use { it.readBytes() }
                zipOut.write(StorageManager.encryptBytes(encryptedData))
                zipOut.closeEntry()
            }
        }

        // ✅ SharedPreferences zaxirasi — dataDir/shared_prefs
        val prefsDir = File(context.dataDir, "shared_prefs")
        val prefsBackupDir = File(backupDir, "prefs_$timestamp")
        if (prefsDir.exists()) {
            prefsBackupDir.mkdirs()
            // A null listing saves nothing. Each file becomes its name plus .enc, and a failure on
            // one file is ignored so the rest are still saved.
            prefsDir.listFiles()?.forEach { file ->
                try {
                    val outFile = File(prefsBackupDir, file.name + ".enc")
                    FileOutputStream(outFile).use { it.write(StorageManager.encryptBytes(file.readBytes())) }
                } catch (e: Exception) {
                    // Xatolikni hisobga olmaymiz
                }
            }
        }

        // ✅ Eski prefs zaxiralarini tozalash (faqat 5 ta saqlash)
        try {
            // Folders are ranked newest first by modification time, and everything after the fifth
            // is deleted with its contents. With seven prefs_ folders, the two oldest go. The
            // .bakup archives are not pruned here.
            backupDir.listFiles { dir -> dir.isDirectory && dir.name.startsWith("prefs_") }
                ?.sortedByDescending { it.lastModified() }
                ?.drop(5)?.forEach { it.deleteRecursively() }
        } catch (e: Exception) { }

        BackupResult(
            success = true,
            message = context.getString(R.string.backup_success),
            backupPath = backupFile.absolutePath,
            version = 24
        )

    } catch (e: Exception) {
        // Any exception from the steps above, such as a failed ZIP write, ends up here as a failed
        // result carrying its message.
        BackupResult(
            success = false,
            message = context.getString(R.string.error_format, e.message)
        )
    }
    }
}
