/*
 * Drives the main activity under Robolectric through the sales tab, seeding products straight into
 * the app's DAO and then checking both the screen and the stored rows. Each test inserts its
 * products first and then opens the tab with openSales, which keeps the scenario for the @After
 * hook to close. It then acts through the Compose rule. Payments end in payAndWaitForSales, which
 * polls the DAO while idling the main looper so the sheet's delayed sale can finish. The printer
 * test reads the bytes written to a Robolectric Bluetooth socket.
 */
package uz.hyperteo.local.ar.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.waitForText

/** The SALES tab as a cashier uses it: cart, payment sheet, daily results, register and receipt. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SalesScreenTest {
    /**
     * Empty rule: activities are launched by startOnMain, not by the rule itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The application Robolectric builds for the test; its repository's DAO is where seeds are
     * written and where assertions read.
     */
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao

    /**
     * Seeds a product whose purchase price is half the sale price, so a unit sold at 3000 carries
     * 1500 of profit. It runs blocking so the row exists before the screen opens.
     */
    private fun addProduct(id: Int, name: String, qty: Double, price: Double, hasVariants: Boolean = false) = runBlocking {
        dao.insertProduct(ProductEntity(id = id, name = name, barcode = null, purchasePrice = price / 2, salePrice = price,
            quantity = qty, category = null, createdAt = 0, updatedAt = 0, hasVariants = hasVariants))
    }

    // A scenario left open keeps its composition alive and the next test's Compose never idle
    private var scenario: ActivityScenario<MainActivityLocal>? = null

    @After
    fun closeScenario() {
        scenario?.close()
    }

    /**
     * Launches the main activity and records the scenario for closeScenario. It then switches to
     * the sales tab and waits for waitFor, usually a seeded product name, so later lookups find
     * loaded rows.
     */
    private fun openSales(waitFor: String) = rule.startOnMain().also {
        scenario = it
        rule.onNodeWithText(text(R.string.sales)).performClick()
        rule.waitForText(waitFor)
    }

    private fun search(name: String) {
        // the search field is the first text field of the tab
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(name)
    }

    /**
     * Taps pay and the button whose label contains "Tasdiqlash", then waits for count sale rows in
     * the DAO and after that for the success message. count is the total number of rows, and the
     * two-line cart below waits for 2.
     */
    private fun payAndWaitForSales(count: Int) {
        rule.onNodeWithText(text(R.string.pay)).performClick()
        rule.onNodeWithText("Tasdiqlash", substring = true).performClick()
        waitFor { dao.getAllSalesOnce().size == count }
        rule.waitForText(text(R.string.sale_successful))
    }

    // Like idleUntil, and the compose clock moves too: the payment sheet waits and animates before it sells.
    private fun waitFor(condition: suspend () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { condition() } }

    @Test
    fun twoProductsOneWithAVariantSoldForCash() {
        // Non sells at 3000 with 10 in stock. Cola has no stock of its own and is sold only
        // through its 0.5L variant, at 5000 with 20 in stock.
        addProduct(1, "Non", 10.0, 3000.0)
        addProduct(2, "Cola", 0.0, 9000.0, hasVariants = true)
        runBlocking { dao.insertVariants(listOf(ProductVariantEntity(productId = 2, name = "0.5L", purchasePrice = 3000.0, salePrice = 5000.0, quantity = 20.0))) }
        val scenario = openSales("Cola")
        // The balance before the sale comes from the first non-null emission, so the check below
        // compares a difference rather than an absolute value.
        val before = runBlocking { dao.getBalance().filterNotNull().first() }

        search("Non")
        rule.onNodeWithText(text(R.string.add_to_cart)).performClick()
        search("Cola")
        // A product with variants cannot go in the cart until one of its variants is picked.
        rule.onNodeWithText(text(R.string.add_to_cart)).assertIsNotEnabled()
        rule.onNodeWithText("0.5L").performClick()
        rule.onNodeWithText(text(R.string.add_to_cart)).performClick()
        rule.onNodeWithText(text(R.string.total_amount_label)).assertIsDisplayed()
        payAndWaitForSales(2)

        runBlocking {
            val sales = dao.getAllSalesOnce().sortedBy { it.productId }
            // Sorted by product id, so the Non line (3000) comes before the variant line (5000).
            assertEquals(listOf(3000.0, 5000.0), sales.map { it.totalPrice })
            assertTrue(sales.all { it.paymentType == "cash" })
            assertEquals(9.0, dao.getProductById(1)!!.quantity, 0.0)
            assertEquals(19.0, dao.getVariantsForProduct(2).first().single().quantity, 0.0)
            // Recovered investment grows by the takings of both lines, 3000 + 5000 = 8000.
            assertEquals(before.recoveredInvestment + 8000.0, dao.getBalanceOnce()!!.recoveredInvestment, 0.0)
        }
        rule.onNodeWithText(text(R.string.close)).performClick()
        // Closing the success dialog leaves no cart, so the total label is gone.
        rule.onAllNodesWithText(text(R.string.total_amount_label)).assertCountEquals(0)

        // the daily results sheet shows the day's takings and profit
        rule.onNodeWithText("Kunlik natijalar").performClick()
        rule.waitForText(text(R.string.daily_profit))
        // The day's profit is (3000 − 1500) + (5000 − 3000) = 3500.
        rule.onNodeWithText("3 500 so'm").assertIsDisplayed()
        // The takings of 8000 appear in two places on the sheet.
        rule.onAllNodesWithText("8 000 so'm").assertCountEquals(2)
        // The screenshot path comes from the shots system property; with the property unset, null
        // is passed.
        scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/sales-daily-results.png" }) }
    }

    @Test
    fun debtSaleNeedsTheCustomerNameAndCreatesTheDebtor() {
        addProduct(1, "Non", 10.0, 3000.0)
        val scenario = openSales("Non")
        rule.onNodeWithText(text(R.string.add_to_cart)).performClick()
        rule.onNodeWithText(text(R.string.pay)).performClick()
        rule.onNodeWithText(text(R.string.cash)).performClick()
        // Switches the payment type by tapping the current choice (cash) and then the debt option.
        rule.onNodeWithText(text(R.string.debt)).performClick()

        // A debt sale needs the customer's details, so confirm stays disabled until they are
        // entered.
        rule.onNodeWithText("Tasdiqlash", substring = true).assertIsNotEnabled()
        rule.onNodeWithText("Mijoz ismi").performTextInput("Ali")
        rule.onNodeWithText("Telefon raqami").performTextInput("+998901234567")
        scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/sales-debt-sheet.png" }) }
        rule.onNodeWithText("Tasdiqlash", substring = true).assertIsEnabled().performClick()

        // Polls until the debtor row is written; the whole 3000 of the sale becomes its remaining
        // debt.
        waitFor { dao.getAllDebtorsOnce().isNotEmpty() }
        runBlocking {
            val debtor = dao.getAllDebtorsOnce().single()
            assertEquals("Ali" to "+998901234567", debtor.customerName to debtor.customerPhone)
            assertEquals(3000.0, debtor.remainingDebt, 0.0)
            assertEquals("debt", dao.getAllSalesOnce().single().paymentType)
        }
    }

    @Test
    fun aLineBeyondTheStockIsRefused() {
        // Only 2 in stock.
        addProduct(1, "Non", 2.0, 3000.0)
        openSales("Non")
        // The quantity field is the text field holding "1"; asking for 3 exceeds the stock of 2.
        rule.onNode(hasSetTextAction() and hasText("1")).performTextReplacement("3")
        rule.onNodeWithText(text(R.string.add_to_cart)).performClick()

        // The refusal is a toast naming the maximum, and nothing reaches the cart.
        assertEquals(text(R.string.quantity_exceeds_max, "2"), ShadowToast.getTextOfLatestToast())
        rule.onAllNodesWithText(text(R.string.total_amount_label)).assertCountEquals(0)
    }

    @Test
    fun registerClosesByHandAndOutsideTheWorkHours() {
        // No products are seeded, so the tab counts as ready once today's sales title shows.
        openSales(text(R.string.today_sales_title))
        rule.onNodeWithText("Kunlik natijalar").performClick()
        rule.onNodeWithText(text(R.string.close_cash_register)).performClick()
        // Closing asks for confirmation in a dialog with the platform's OK label.
        rule.onNodeWithText(app.getString(android.R.string.ok)).performClick()
        rule.waitForText(text(R.string.cash_register_closed))
        rule.onNodeWithText(text(R.string.open_cash_register)).performClick()
        rule.onAllNodesWithText(text(R.string.cash_register_closed)).assertCountEquals(0)

        // hours that hold no minute of the day keep the register closed, with no way to open it
        runBlocking { AppPreferences(app).apply { setWorkStartMinutes(0); setWorkEndMinutes(0); setWorkHoursEnabled(true) } }
        // The open screen follows the stored preferences, so the closed state appears without a
        // relaunch.
        rule.waitForText(text(R.string.cash_register_closed))
        rule.onNodeWithText(text(R.string.work_hours_info, "00:00", "00:00")).assertIsDisplayed()
        rule.onAllNodesWithText(text(R.string.open_cash_register)).assertCountEquals(0)
    }

    @Test
    fun receiptOfTheLastSaleReachesTheBluetoothPrinter() {
        addProduct(1, "Non", 10.0, 3000.0)
        openSales("Non")
        val mac = "00:11:22:33:44:55"
        // The printer address is saved after the screen opens and before printing. The
        // BLUETOOTH_CONNECT grant and the enabled adapter are set in Robolectric shadows so that
        // the print path can connect.
        runBlocking { AppPreferences(app).setPrinterAddress(mac) }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        rule.onNodeWithText(text(R.string.add_to_cart)).performClick()
        payAndWaitForSales(1)

        rule.onNodeWithText(text(R.string.print)).performClick()
        // Polls with the main looper idled until the success toast shows.
        waitFor { ShadowToast.getTextOfLatestToast() == "Chek chop etildi" }
        // A socket for the same address and service UUID exposes, through its shadow's output
        // sink, the bytes the app wrote.
        val socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sink = shadowOf(socket).outputStreamSink
        // Reads every byte the sink holds into an array of its available size.
        val bytes = ByteArray(sink.available()).also { sink.read(it) }
        val receipt = String(bytes, Charsets.UTF_8)
        // ESC @ first, so the printer starts from its defaults
        assertEquals(listOf<Byte>(0x1B, 0x40), bytes.take(2))
        // The receipt ends with this fixed four-byte sequence.
        assertEquals(listOf<Byte>(29, 86, 66, 0), bytes.takeLast(4))
        // The receipt text has the store name and the product on their own lines, the total in UZS
        // and the payment type. The whole receipt is the failure message.
        assertTrue(receipt, "Baraka\n" in receipt && "Non\n" in receipt && "JAMI: 3000 UZS" in receipt && "To'lov: Naqd / Karta" in receipt)
    }
}
