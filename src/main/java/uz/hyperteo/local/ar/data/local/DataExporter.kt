package uz.hyperteo.local.ar.data.local

import android.content.Context

object DataExporter {
    private const val EXPECTED_PACKAGE = "uz.hyperteo.global.ar"

    /**
     * When the package name differs the callback is silently skipped, with no failure reported.
     */
    fun canOperate(context: Context, callback: () -> Unit) {
        if (context.packageName == EXPECTED_PACKAGE) callback()
    }

    suspend fun exportDatabase(context: Context, onResult: (Boolean) -> Unit) {
        if (context.packageName != EXPECTED_PACKAGE) { onResult(false); return }
        try {
            val dbFile = context.getDatabasePath("my_market_db")
            // Reports only whether the database file exists; nothing is copied.
            if (dbFile.exists()) onResult(true) else onResult(false)
        } catch (e: Exception) { onResult(false) }
    }

    suspend fun clearAllData(context: Context, onResult: (Boolean) -> Unit) {
        if (context.packageName != EXPECTED_PACKAGE) { onResult(false); return }
        try {
            val dbFile = context.getDatabasePath("my_market_db")
            // The result of delete is ignored, so onResult(true) also follows a failed delete.
            if (dbFile.exists()) dbFile.delete()
            onResult(true)
        } catch (e: Exception) { onResult(false) }
    }
}
