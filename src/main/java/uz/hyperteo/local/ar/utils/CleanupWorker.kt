/*
 * Daily WorkManager job that backs up and then deletes old data. schedule enqueues it as unique
 * periodic work, so rescheduling updates the one existing job instead of adding another. doWork
 * computes a cutoff from the months input and reads older sales and paid debtors from the DAO. It
 * writes them as JSON on the IO dispatcher. Only when that write succeeds does it delete old
 * sales, paid debtors and old logs; otherwise it returns retry.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import uz.hyperteo.local.ar.AppDatabaseCompanion

/**
 * Auto-clean: once a day, sales older than the chosen number of months and paid debtors are
 * written to a JSON safety copy under "cleanup_backups" and then deleted. Nothing is deleted when
 * the copy fails.
 */
class CleanupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        private const val WORK_NAME = "auto_clean"
        private const val KEY_MONTHS = "months"

        /**
         * Calling again with a different month count updates the existing "auto_clean" work
         * through the UPDATE policy rather than enqueuing a second job.
         */
        fun schedule(context: Context, months: Int) {
            val request = PeriodicWorkRequestBuilder<CleanupWorker>(1, TimeUnit.DAYS)
                .setInputData(workDataOf(KEY_MONTHS to months))
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
        }
    }

    override suspend fun doWork(): Result {
        // Work enqueued without a months value uses 3.
        val months = inputData.getInt(KEY_MONTHS, 3)
        // The cutoff is the current time moved back by that many calendar months, with the day
        // clamped to the last day of a shorter month.
        val cutoffTime = Calendar.getInstance().apply { add(Calendar.MONTH, -months) }.timeInMillis
        val dao = AppDatabaseCompanion.getInstance().marketDao()
        val sales = dao.getSalesBeforeDate(cutoffTime)
        val paidDebtors = dao.getPaidDebtors()
        // Any exception while building or writing the file yields false, which blocks all
        // deletions below.
        val backupWritten = withContext(Dispatchers.IO) {
            try {
                val cleanupDir = File(applicationContext.filesDir, "cleanup_backups")
                if (!cleanupDir.exists()) cleanupDir.mkdirs()

                // Each run writes a new file named by local time to the second; earlier backups
                // are left in place.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val backupFile = File(cleanupDir, "cleanup_$timestamp.json")

                // The backup holds backupTime, cutoffTime and source at the top level, plus
                // "sales" and "debtors" arrays.
                val json = JSONObject().apply {
                    put("backupTime", System.currentTimeMillis())
                    put("cutoffTime", cutoffTime)
                    put("source", "auto_clean")

                    // Sales array
                    val salesArray = JSONArray()
                    // Sale fields are copied one by one, so a field added to the sale entity is
                    // left out of the backup unless it is added here.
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
                    // Debtor fields are copied the same way, one by one.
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

                backupFile.writeText(json.toString())
                true
            } catch (e: Exception) {
                false
            }
        }
        // Retry lets WorkManager run the job again later with nothing deleted.
        if (!backupWritten) return Result.retry()
        // Logs older than the cutoff are deleted too, though they are not in the backup.
        dao.deleteSalesBeforeDate(cutoffTime)
        dao.deletePaidDebtors()
        dao.deleteLogsBeforeDate(cutoffTime)
        return Result.success()
    }
}
