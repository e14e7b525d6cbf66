package uz.hyperteo.local.ar

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File
import kotlinx.coroutines.flow.firstOrNull
import uz.hyperteo.local.ar.data.local.AppDatabase
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity

fun databaseFile(context: Context): File = File(context.filesDir, "mymarket_db")

fun migrateDatabaseLocation(context: Context) {
    val newFile = databaseFile(context)
    // An existing file at the new path always wins, so a copy happens at most once and never
    // overwrites data.
    if (newFile.exists()) return  // Allaqachon yangi joyda — migration kerak emas

    // Eski joyni tekshirib bo'ling
    val oldDir = context.noBackupFilesDir
    val oldFile = File(oldDir, "mymarket_db")

    if (oldFile.exists()) {
        // Eski fayl topildi — new joyga copy qilamiz
        try {
            // If the main file copies but a side file fails, the partial copy is removed below, so
            // no main file opens without its log and the next launch copies again.
            oldFile.copyTo(newFile, overwrite = false)
            // WAL/SHM/journal fayllarini ham ko'chiramiz
            listOf("-wal", "-shm", "-journal").forEach { suffix ->
                val oldSide = File(oldDir, "mymarket_db$suffix")
                if (oldSide.exists()) {
                    // WAL, SHM and journal files keep the same suffix next to the new file so
                    // uncheckpointed writes travel with the database.
                    oldSide.copyTo(File(newFile.absolutePath + suffix), overwrite = false)
                }
            }
            // Original files are left in place.
        } catch (e: Exception) {
            // Migration muvaffaqiyatsiz: the copies are removed and the error goes on, so no new
            // database is started over the data that stays at the old place
            deleteDbArtifacts(newFile)
            throw e
        }
    }
}

internal fun buildDatabaseSafely(context: Context, dbFile: File): AppDatabase {
    // Force-ensure the parent directory exists before DB open attempts.
    dbFile.parentFile?.mkdirs()

    return try {
        createBuilder(context, dbFile).build()
    } catch (_: Exception) {
        // Fallback: delete corrupted DB and recreate
        deleteDbArtifacts(dbFile)
        createBuilder(context, dbFile).build()
    }
}

/**
 * Room database'ni to'liq (WAL, SHM, journal bilan birga) o'chirishga majbur qiladi.
 */
private fun deleteDbArtifacts(file: File) {
    file.delete()
    File(file.absolutePath + "-wal").delete()
    File(file.absolutePath + "-shm").delete()
    File(file.absolutePath + "-journal").delete()
}

private fun createBuilder(context: Context, dbFile: File): RoomDatabase.Builder<AppDatabase> =
    Room.databaseBuilder(context, AppDatabase::class.java, dbFile.absolutePath)
        .addMigrations(*AppDatabase.ALL_MIGRATIONS)
        .fallbackToDestructiveMigration()

internal suspend fun warmUpDatabase(db: AppDatabase) {
    val dao = db.marketDao()
    // Read the balance once to open the database
    val balance = dao.getBalance().firstOrNull()
    // Only an absent row triggers the insert; an existing balance is left untouched, with id 1 and
    // currency "UZS" as defaults.
    if (balance == null) {
        // Create the default balance row if none exists
        dao.insertBalance(
            BalanceEntity(1, currency = "UZS")
        )
    }
}
