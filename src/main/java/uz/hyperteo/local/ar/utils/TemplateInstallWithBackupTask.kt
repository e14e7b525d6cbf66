/*
 * Installs a template pack over the app database after saving a copy of the current main file. The
 * pack is first checked through StorageManager.readTemplateFile, and a failure there is returned
 * unchanged before any file is touched. It then copies mymarket_db to a timestamped file and
 * writes the recognized ZIP entries over the database, WAL and SHM files. The outcome is reported
 * as a TemplateResult, and any exception becomes a failed result.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.StorageManager.TemplateResult

/**
 * ✅ Shablon o'rnatish — avtomatik zaxira bilan
 */
internal class TemplateInstallWithBackupTask(
    private val context: Context,
    private val packFile: File
) : suspend (CoroutineScope) -> TemplateResult {

    override suspend fun invoke(scope: CoroutineScope): TemplateResult {
        return try {
        val readResult = StorageManager.readTemplateFile(context, packFile)
        if (!readResult.success) return readResult

        // This relies on a successful read result always carrying templateInfo.
        val templateInfo = readResult.templateInfo!!

        val dbDir = context.filesDir // ✅ Ichki HOTIRA
        val dbFile = File(dbDir, "mymarket_db")
        val walFile = File(dbDir, "mymarket_db-wal")
        val shmFile = File(dbDir, "mymarket_db-shm")

        // The millisecond suffix keeps each pre-install copy distinct. Only the main file is
        // copied, not its WAL or SHM.
        val preTemplateBackup = File(context.filesDir, "pre_template_backup_${System.currentTimeMillis()}.db")
        if (dbFile.exists()) {
            FileInputStream(dbFile).use { input ->
                FileOutputStream(preTemplateBackup).use { output ->
                    input.copyTo(output)
                }
            }
        }

        var walFound = false
        ZipInputStream(FileInputStream(packFile)).use { zipIn ->
            var entry = zipIn.nextEntry
            while (entry != null) {
                // Both naming schemes map to the same target, so database-wal.db and
                // mymarket_db-wal both overwrite the WAL file. Any other entry is skipped.
                val targetFile = when (entry.name) {
                    "database.db", "mymarket_db" -> dbFile
                    "database-wal.db", "mymarket_db-wal" -> walFile
                    "database-shm.db", "mymarket_db-shm" -> shmFile
                    else -> null
                }

                if (targetFile != null) {
                    // copyTo stops at the end of the current entry, so each target gets only its
                    // own entry's bytes.
                    FileOutputStream(targetFile).use { zipIn.copyTo(it) }
                    if (targetFile == walFile) walFound = true
                }

                entry = zipIn.nextEntry
            }
        }
        // Without a WAL in the pack, stale WAL and SHM files of the old database are removed so
        // they are not replayed over the new file.
        if (!walFound) { walFile.delete(); shmFile.delete() }

        TemplateResult(
            success = true,
            message = context.getString(R.string.template_install_success, templateInfo.name),
            templateInfo = templateInfo
        )

    } catch (e: Exception) {
        TemplateResult(
            success = false,
            message = context.getString(R.string.error_format, e.message)
        )
    }
    }
}
