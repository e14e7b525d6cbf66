/*
 * Guards database maintenance on the running app's package name: when it differs from
 * EXPECTED_PACKAGE, canOperate skips its callback and the other functions report false. Results
 * come back through callbacks, and any exception maps to false.
 */
package uz.hyperteo.local.ar.data.local

import android.content.Context

object DataExporter {
    private const val EXPECTED_PACKAGE = "uz.hyperteo.global.ar"

    fun canOperate(context: Context, callback: () -> Unit) {
        if (context.packageName == EXPECTED_PACKAGE) callback()
    }

    suspend fun exportDatabase(context: Context, onResult: (Boolean) -> Unit) {
        if (context.packageName != EXPECTED_PACKAGE) { onResult(false); return }
        try {
            val dbFile = context.getDatabasePath("my_market_db")
            // Reports only whether the database file exists; no data is read or written here.
            if (dbFile.exists()) onResult(true) else onResult(false)
        } catch (e: Exception) { onResult(false) }
    }

    suspend fun clearAllData(context: Context, onResult: (Boolean) -> Unit) {
        if (context.packageName != EXPECTED_PACKAGE) { onResult(false); return }
        try {
            val dbFile = context.getDatabasePath("my_market_db")
            // The open database is closed first; deleteDatabase removes the file with its WAL, SHM
            // and journal, and a failed delete is reported.
            AppDatabase.closeAndResetInstance()
            // Because of the short-circuit, a file that is already absent counts as success
            // without deleteDatabase being called.
            onResult(!dbFile.exists() || context.deleteDatabase(dbFile.name))
        } catch (e: Exception) { onResult(false) }
    }
}
