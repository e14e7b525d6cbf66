/*
 * Holds one shared AppDatabase, built on the first init or getInstance call from a stored Context.
 * Unless setInstance supplied a database, init must run before getInstance, or getInstance throws.
 * closeForRestore clears the instance so the next getInstance builds a new one.
 * restartAppAfterRestore relaunches the app and ends the process.
 */
package uz.hyperteo.local.ar

import android.content.Context
import uz.hyperteo.local.ar.data.local.AppDatabase

object AppDatabaseCompanion {
    private var instance: AppDatabase? = null
    private var appContext: Context? = null

    fun setInstance(db: AppDatabase) {
        instance = db
    }

    fun init(context: Context) {
        appContext = context
        // Repeated init calls keep an existing database but still replace the stored context.
        if (instance == null) {
            migrateDatabaseLocation(context)
            val dbFile = databaseFile(context)
            instance = buildDatabaseSafely(context, dbFile)
        }
    }

    fun getInstance(): AppDatabase {
        instance?.let { return it }
        val ctx = appContext ?: throw IllegalStateException("Database not initialized. Call init() first.")
        migrateDatabaseLocation(ctx)
        val dbFile = databaseFile(ctx)
        val db = buildDatabaseSafely(ctx, dbFile)
        instance = db
        return db
    }

    /** Закрыть БД перед заменой/удалением файла (backup restore). */
    fun closeForRestore() {
        // Close errors are swallowed so the reference is cleared either way.
        try { instance?.close() } catch (_: Exception) {}
        instance = null
    }

    /**
     * Перезапустить приложение после восстановления.
     */
    fun restartAppAfterRestore(context: Context) {
        closeForRestore()
        val pm = context.packageManager
        val intent = pm.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK or android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent != null) context.startActivity(intent)
        // The process is killed even when no launch intent was found.
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
