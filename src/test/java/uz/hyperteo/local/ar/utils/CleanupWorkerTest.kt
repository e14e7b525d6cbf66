/*
 * Runs CleanupWorker through WorkManager against the app's database. The test stores one sale
 * dated 120 days back and one dated now, plus a paid debtor and a pending one, then schedules the
 * worker with 3. It polls until one sale and one debtor remain. It then checks which rows survived
 * and that the removed rows were written first to a single JSON file under
 * filesDir/cleanup_backups.
 */
package uz.hyperteo.local.ar.utils

import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.idleUntil

@RunWith(RobolectricTestRunner::class)
class CleanupWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao

    @Test
    fun autoCleanCopiesThenRemovesOldSalesAndPaidDebts() = runBlocking {
        // 86,400,000 ms is one day, so this is 120 × 86,400,000 = 10,368,000,000 ms before now.
        val old = System.currentTimeMillis() - 120L * 86_400_000
        fun sale(at: Long) = SaleEntity(productId = 1, cashierId = 1, quantity = 1.0, totalPrice = 5000.0, profit = 1000.0,
            paymentType = "cash", timestamp = at)
        // insertSale returns the new row's id, which is compared below with the survivors' and the
        // backup's localId.
        val oldSale = dao.insertSale(sale(old))
        val newSale = dao.insertSale(sale(System.currentTimeMillis()))
        fun debtor(name: String, left: Double, status: String) = DebtorEntity(customerName = name, customerPhone = "",
            totalDebt = 9000.0, remainingDebt = left, status = status)
        // The paid debtor with 0 left is the one expected to go; the pending debtor with 4000 left
        // stays.
        dao.insertDebtor(debtor("Ali", 0.0, "paid"))
        val unpaid = dao.insertDebtor(debtor("Vali", 4000.0, "pending"))

        // What the app start does when auto-clean is on, through WorkManager as the app initialises it.
        CleanupWorker.schedule(app, 3)
        // The DAO calls are suspend functions, so the idleUntil condition wraps them in
        // runBlocking and reads both counts on each check.
        idleUntil { runBlocking { dao.getAllSalesOnce().size == 1 && dao.getAllDebtorsOnce().size == 1 } }

        assertEquals(listOf(newSale), dao.getAllSalesOnce().map { it.localId })
        assertEquals(listOf(unpaid), dao.getAllDebtorsOnce().map { it.localId })
        // single() fails unless the run wrote exactly one backup file.
        val copy = JSONObject(File(app.filesDir, "cleanup_backups").listFiles()!!.single().readText())
        assertEquals("auto_clean", copy.getString("source"))
        // The backup holds exactly the removed rows: the old sale's id and the paid debtor's name,
        // one entry in each array.
        assertEquals(oldSale, copy.getJSONArray("sales").getJSONObject(0).getLong("localId"))
        assertEquals(1, copy.getJSONArray("sales").length())
        assertEquals("Ali", copy.getJSONArray("debtors").getJSONObject(0).getString("customerName"))
        assertEquals(1, copy.getJSONArray("debtors").length())
    }
}
