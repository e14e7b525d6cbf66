package uz.hyperteo.local.ar.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.context
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.utils.DataExportManager
import uz.hyperteo.local.ar.waitForText

/** PROFILE → Data management: ARL export and import, and old sales deleted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
class DataManagementScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = context as MyMarketApplication
    private val dao = app.repository.dao
    private val day = 24 * 60 * 60 * 1000L
    private val products = listOf(
        ProductEntity(id = 1, name = "Non", barcode = "478", purchasePrice = 2000.0, salePrice = 3000.0, quantity = 10.0,
            unit = "dona", category = "Non mahsulotlari", wholesalePrice = 2500.0, createdAt = 11, updatedAt = 0),
        ProductEntity(id = 2, name = "Sut", barcode = null, purchasePrice = 7000.0, salePrice = 9000.0, quantity = 5.5,
            unit = "litr", category = null, barcodeEnabled = true, createdAt = 12, updatedAt = 0)
    )
    private val sale = SaleEntity(localId = 1, productId = 1, cashierId = 1, quantity = 2.0, totalPrice = 6000.0, profit = 0.0,
        paymentType = "cash", timestamp = 1_700_000_000_000)
    private val debtor = DebtorEntity(localId = 1, cashierId = 1, customerName = "Ali", customerPhone = "+998901234567",
        totalDebt = 15000.0, remainingDebt = 9000.0)

    private fun openDataManagement(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also {
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.data_management)).performClick()
    }

    // The file picker answers with [file], as the system's picker does
    private fun import(scenario: ActivityScenario<MainActivityLocal>, file: File) {
        rule.onNodeWithText(text(R.string.import_file)).performClick()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        rule.onNodeWithText(text(R.string.confirm)).performClick()
        rule.waitForText(text(R.string.import_result_title))
    }

    private fun rows() = runBlocking {
        Triple(dao.getAllProductsOnce().map { it.copy(updatedAt = 0) }, dao.getAllSalesOnce(), dao.getAllDebtorsOnce())
    }

    private fun emptyTables() = app.database.openHelper.writableDatabase.run {
        listOf("products", "sales", "debtors").forEach { execSQL("DELETE FROM $it") }
    }

    @Test
    fun arlExportImportedIntoAnEmptyDatabaseGivesTheSameRows() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        openDataManagement().use { scenario ->
            runBlocking { dao.insertProducts(products); dao.insertSale(sale); dao.insertDebtor(debtor) }
            val before = rows()
            rule.onNodeWithText("ARL").performClick()
            rule.waitForText(text(R.string.export_result_title))
            scenario.onActivity { rule.waitForIdle(); screenshot(it, System.getProperty("shots")?.let { d -> "$d/data_export.png" }) }
            rule.onNodeWithText(text(R.string.ok)).performClick()
            val file = downloads.listFiles()!!.single { it.extension == "arl" }

            emptyTables()
            import(scenario, file)
            assertEquals(before, rows())
        }
    }

    @Test
    fun jsonExportTakesASaleOfZeroQuantity() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val result = runBlocking { DataExportManager(context).exportToJson(products, listOf(sale.copy(quantity = 0.0)), listOf(debtor), null) }
        assertTrue(result.message, result.success)
    }

    @Test
    fun textFileWithoutArlSectionsAddsNoRows() {
        val file = File(context.cacheDir, "notes.txt").apply { writeText("Non|3000\nID:1|NAME:Sut\n\n") }
        openDataManagement().use { scenario ->
            val before = rows()
            import(scenario, file)
            assertEquals(before, rows())
        }
    }

    @Test
    fun deleteOlderThanAWeekKeepsNewerSales() {
        openDataManagement().use {
            val now = System.currentTimeMillis()
            runBlocking {
                dao.insertSale(sale.copy(localId = 1, timestamp = now - 10 * day))
                dao.insertSale(sale.copy(localId = 2, timestamp = now - day))
            }
            rule.onNodeWithText(text(R.string.delete_1week_title)).performClick()
            rule.onNodeWithText(text(R.string.delete_1week_confirm)).assertExists()
            rule.onNodeWithText(text(R.string.confirm)).performClick()
            rule.waitUntil(5_000) { runBlocking { dao.getAllSalesOnce() }.map { it.localId } == listOf(2L) }
        }
    }
}
