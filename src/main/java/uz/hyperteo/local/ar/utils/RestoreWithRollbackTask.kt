/*
 * Restores the app's database files from a backup, taking a snapshot of the current files first so
 * that a failure can roll them back. Archives ending in zip or bakup are read twice: the first
 * pass checks the version in metadata.json, and the second pass decrypts the database, WAL and SHM
 * entries through StorageManager.decryptBytes and writes them in place. A file with any other
 * extension is copied directly over the main database. Every outcome, including failures, is
 * returned as a StorageManager.RestoreResult with a localized message; no exception is thrown.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import uz.hyperteo.local.ar.R

internal class RestoreWithRollbackTask(
    private val backupFile: File,
    private val context: Context,
) : suspend (CoroutineScope) -> StorageManager.RestoreResult {

    override suspend fun invoke(scope: CoroutineScope): StorageManager.RestoreResult {
        if (!backupFile.exists())
            return StorageManager.RestoreResult(false, context.getString(R.string.backup_file_not_found))

        // Only these two extensions take the archive path; a backup named with any other extension
        // is copied as a raw database file.
        val isZipBackup = backupFile.extension == "zip" || backupFile.extension == "bakup"

        if (isZipBackup) {
            var backupVersion: Int?    = null
            var backupAppVersion: String? = null
            // Any error while reading the metadata is swallowed, so a missing or unreadable
            // metadata.json leaves backupVersion null and the restore goes ahead unchecked.
            try {
                ZipInputStream(backupFile.inputStream()).use { zin ->
                    var entry = zin.nextEntry
                    while (entry != null) {
                        if (entry.name == "metadata.json") {
                            val json = JSONObject(zin.readBytes().toString(Charsets.UTF_8))
                            // A metadata.json with no "version" key gives -1, which then fails the
                            // check below as a mismatch.
                            backupVersion    = json.optInt("version", -1)
                            backupAppVersion = json.optString("appVersion", "")
                            break
                        }
                        entry = zin.nextEntry
                    }
                }
            } catch (_: Exception) { }

            val bv = backupVersion
            // The restore stops only for a known version that differs from 24. For example,
            // version 23 returns failure with true and 23 as the extra fields, and nothing on disk
            // has been touched yet.
            if (bv != null && bv != 24) {
                return StorageManager.RestoreResult(
                    false,
                    context.getString(R.string.version_mismatch_detail, bv, 24),
                    true,
                    bv,
                )
            }
        }

        val dbDir  = context.filesDir
        val dbFile = File(dbDir, "mymarket_db")
        val walFile = File(dbDir, "mymarket_db-wal")
        val shmFile = File(dbDir, "mymarket_db-shm")
        // Copy of the current database, used to roll back if the restore fails.
        val tempBackupOfCurrent = File(dbDir, "current_backup_${System.currentTimeMillis()}.db")
        // With no current database there is no snapshot, so a rollback leaves the main file as the
        // failed restore wrote it.
        if (dbFile.exists()) {
            dbFile.inputStream().use { input ->
                tempBackupOfCurrent.outputStream().use { output -> input.copyTo(output) }
            }
        }
        // The current WAL and SHM are copied beside it, so a rollback puts back a matching set.
        val tempWal = File(tempBackupOfCurrent.path + "-wal")
        val tempShm = File(tempBackupOfCurrent.path + "-shm")
        if (walFile.exists()) walFile.copyTo(tempWal, overwrite = true)
        if (shmFile.exists()) shmFile.copyTo(tempShm, overwrite = true)

        try {
            if (isZipBackup) {
                // Tracks whether the archive holds a WAL, so that the current WAL and SHM are not
                // left paired with a different main file.
                var walFound = false
                ZipInputStream(backupFile.inputStream()).use { zin ->
                    var entry = zin.nextEntry
                    while (entry != null) {
                        when (entry.name) {
                            "mymarket_db" -> {
                                // A null result from decryption throws, which sends control to the
                                // rollback. Entries with other names are skipped.
                                val data = zin.readBytes()
                                (StorageManager.decryptBytes(data) ?: throw IOException(context.getString(R.string.file_load_failed)))
                                    .let { decrypted -> dbFile.outputStream().use { it.write(decrypted) } }
                            }
                            "mymarket_db-wal" -> {
                                val data = zin.readBytes()
                                (StorageManager.decryptBytes(data) ?: throw IOException(context.getString(R.string.file_load_failed)))
                                    .let { decrypted -> walFile.outputStream().use { it.write(decrypted) } }
                                walFound = true
                            }
                            "mymarket_db-shm" -> {
                                val data = zin.readBytes()
                                (StorageManager.decryptBytes(data) ?: throw IOException(context.getString(R.string.file_load_failed)))
                                    .let { decrypted -> shmFile.outputStream().use { it.write(decrypted) } }
                            }
                        }
                        entry = zin.nextEntry
                    }
                    // This runs only after every entry has been read, so a failure earlier in the
                    // loop never reaches it.
                    if (!walFound) { walFile.delete(); shmFile.delete() }
                }
            } else {
                // On the raw path, the existing WAL and SHM files stay in place.
                backupFile.inputStream().use { input ->
                    dbFile.outputStream().use { output -> input.copyTo(output) }
                }
            }

            // The snapshot files are deleted only after every write has succeeded.
            listOf(tempBackupOfCurrent, tempWal, tempShm).forEach { it.delete() }
            return StorageManager.RestoreResult(true, context.getString(R.string.restore_success))

        } catch (e: Exception) {
            // Rollback restores the main database file with the WAL and SHM it had; a WAL or SHM
            // that it did not have is removed.
            if (tempBackupOfCurrent.exists()) {
                tempBackupOfCurrent.inputStream().use { input ->
                    dbFile.outputStream().use { output -> input.copyTo(output) }
                }
                tempBackupOfCurrent.delete()
            }
            // Each side file is put back from its snapshot, or deleted if it had none before the
            // restore.
            listOf(tempWal to walFile, tempShm to shmFile).forEach { (copy, target) ->
                if (copy.exists()) { copy.copyTo(target, overwrite = true); copy.delete() } else target.delete()
            }
            // e.message can be null, and it is passed to the format string as it is.
            return StorageManager.RestoreResult(false, context.getString(R.string.restore_rolled_back, e.message))
        }
    }
}
