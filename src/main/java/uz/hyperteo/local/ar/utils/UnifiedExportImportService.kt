package uz.hyperteo.local.ar.utils

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipInputStream
import uz.hyperteo.local.ar.R

/** Reads the database back out of the `.zip` backups that StorageManager.backupDatabase writes. */
object UnifiedExportImportService {
    /** Writes the entry database/<name> of [zip] over [targetDb]; throws when the archive has none. */
    fun extractDatabaseFromZip(context: Context, zip: File, targetDb: File) {
        ZipInputStream(zip.inputStream()).use { zipIn ->
            var entry = zipIn.nextEntry
            while (entry != null) {
                // Only this exact entry path matches; the same file name at another path in the
                // archive is ignored.
                if (entry.name == "database/${DatabaseMigrations.DATABASE_NAME}") {
                    // Overwrites targetDb with this entry alone, since ZipInputStream reads end at
                    // the entry's last byte.
                    targetDb.outputStream().use { zipIn.copyTo(it) }
                    return
                }
                entry = zipIn.nextEntry
            }
        }
        // Reached when no entry matched, an empty archive included.
        throw FileNotFoundException(context.getString(R.string.database_not_found))
    }
}
