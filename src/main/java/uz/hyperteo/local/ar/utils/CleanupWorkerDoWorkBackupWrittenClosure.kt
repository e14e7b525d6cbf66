package uz.hyperteo.local.ar.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

/**
 * Writes the given sales and paid debtors to a timestamped JSON file under "cleanup_backups".
 * Returns false if anything fails.
 */
internal class CleanupWorkerDoWorkBackupWrittenClosure(
    private val worker: CleanupWorker,
    private val cutoffTime: Long,
    private val sales: List<SaleEntity>,
    private val paidDebtors: List<DebtorEntity>
) : suspend (CoroutineScope) -> Boolean {

    /**
     * Any exception from creating the directory, formatting or writing is turned into false, so
     * callers only learn success or failure, never the cause.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            val cleanupDir = File(worker.applicationContext.filesDir, "cleanup_backups")
            // The mkdirs result is not checked; if it fails, the write below throws and the method
            // returns false.
            if (!cleanupDir.exists()) cleanupDir.mkdirs()

            // The name has one-second resolution, so two backups in the same second share a name
            // and the later write replaces the earlier file.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val backupFile = File(cleanupDir, "cleanup_$timestamp.json")

            val json = JSONObject().apply {
                // backupTime is taken separately from the file-name timestamp, so the two can
                // differ by the time spent between these calls.
                put("backupTime", System.currentTimeMillis())
                put("cutoffTime", cutoffTime)
                put("source", "auto_clean")

                // Sales array
                val salesArray = JSONArray()
                sales.forEach { sale ->
                    val saleJson = JSONObject().apply {
                        put("localId", sale.localId)
                        put("productId", sale.productId)
                        put("quantity", sale.quantity)
                        put("totalPrice", sale.totalPrice)
                        put("discount", sale.discount)
                        put("discountedTotalPrice", sale.discountedTotalPrice)
                        put("profit", sale.profit)
                        put("paymentType", sale.paymentType)
                        put("currency", sale.currency)
                        put("condition", sale.condition)
                        put("timestamp", sale.timestamp)
                    }
                    salesArray.put(saleJson)
                }
                put("sales", salesArray)

                // Debtors array
                val debtorsArray = JSONArray()
                paidDebtors.forEach { debtor ->
                    val debtorJson = JSONObject().apply {
                        put("localId", debtor.localId)
                        put("saleId", debtor.saleId)
                        put("customerName", debtor.customerName)
                        put("customerPhone", debtor.customerPhone)
                        put("totalDebt", debtor.totalDebt)
                        put("remainingDebt", debtor.remainingDebt)
                        put("currency", debtor.currency)
                        put("status", debtor.status)
                        put("dueDate", debtor.dueDate)
                    }
                    debtorsArray.put(debtorJson)
                }
                put("debtors", debtorsArray)
            }

            // The whole document is built in memory and written in one call, using Kotlin's
            // default UTF-8 encoding.
            backupFile.writeText(json.toString())
            true
        } catch (e: Exception) {
            false
        }
    }
}
