/*
 * Snapshots the local database through MarketDao into one JSON file, and can also wipe local sales
 * and products. Both operations run on the IO dispatcher and refuse to run unless the app's
 * package name matches the expected one. Any exception is returned as a failed Result rather than
 * thrown.
 */
package uz.hyperteo.local.ar.data.migration

import android.content.Context
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import uz.hyperteo.local.ar.data.local.dao.MarketDao

class DataExporter(
    private val context: Context,
    private val dao: MarketDao
) {
    
    /**
     * This pattern only affects Date-typed fields; exportDate is a Long and is written as a plain
     * number.
     */
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()

    private val targetPackage = "uz.hyperteo.local.ar"

    // Export and clearing only run inside the original app package
    private fun isAllowedPackage(): Boolean = context.packageName == targetPackage

    suspend fun exportData(): Result<String> = withContext(Dispatchers.IO) {
        try {
            if (!isAllowedPackage()) {
                return@withContext Result.failure(IllegalStateException("Export faqat $targetPackage uchun mavjud"))
            }
            // Calling first() on each Flow takes its current value once. The four reads are
            // separate calls, not one transaction.
            val exportedData = ExportedData(
                products = dao.getAllProducts().first(),
                sales = dao.getAllSales().first(),
                balance = dao.getBalance().first(),
                storeInfo = dao.getStoreInfo().first()
            )

            val exportDir = File(context.filesDir, "exports")
            if (!exportDir.exists()) exportDir.mkdirs()
            // The file name is fixed, so each export overwrites the previous one, and the returned
            // path is always the same.
            val exportFile = File(exportDir, "aura_retail_local_export.json")
            val writer = FileWriter(exportFile)
            writer.write(gson.toJson(exportedData))
            writer.close()
            Result.success(exportFile.absolutePath)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun clearLocalData(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isAllowedPackage()) {
                return@withContext Result.failure(IllegalStateException("Tozalash faqat $targetPackage uchun mavjud"))
            }
            // Only sales and products are removed; balance and store info are kept.
            dao.deleteAllSales()
            // Products are deleted one by one from a single snapshot of the list.
            dao.getAllProducts().first().forEach { product -> dao.deleteProduct(product) }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
