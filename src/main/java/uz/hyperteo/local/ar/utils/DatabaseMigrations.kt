package uz.hyperteo.local.ar.utils

/** The database file's name in filesDir, where the app opens it. */
object DatabaseMigrations {
    /**
     * EncryptedBackupTask repeats this name as a literal, so change both together.
     */
    const val DATABASE_NAME = "mymarket_db"
}
