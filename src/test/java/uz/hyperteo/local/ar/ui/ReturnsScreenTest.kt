/*
 * A Robolectric test of a partial return. A cash sale of two Non is recorded through the
 * repository, and the balance is read before the activity starts. The test then opens PROFILE →
 * RETURNS and tries quantities in order: 3 is more than was sold, 0 is refused, and no return is
 * stored by either. It then returns 1 with a reason. Finally it checks the return shown, the stock
 * and the change in the balance against the earlier snapshot.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.context
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitFor
import uz.hyperteo.local.ar.waitForText

/** PROFILE → RETURNS: a return of part of a cash sale, through NewReturnDialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than Robolectric's 320dp, a dialog with a text field never gets idle (robolectric#8460)
@Config(qualifiers = "h891dp")
class ReturnsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = context as MyMarketApplication
    /**
     * The same DAO and repository the app uses, so the seeded sale is the one the returns dialog
     * offers.
     */
    private val dao = app.repository.dao


    @Test
    fun oneOfTwoSoldComesBackToStockAndOffTheBalanceAndMoreThanSoldIsRefused() {
        // Seeding happens before startOnMain so the sale already exists when the screens load.
        runBlocking {
            dao.insertProduct(ProductEntity(id = 1, name = "Non", barcode = null, purchasePrice = 1500.0, salePrice = 3000.0,
                quantity = 8.0, category = null, createdAt = 0, updatedAt = 0))
            app.repository.processSale(1, 1, 2.0, "cash", null, null, "UZS", null, null, 0.0, 0.0, "yaxshi", 0.0, 0)
        }
        // The snapshot is taken after the sale and before the return, so the later differences
        // come from the return alone.
        val before = runBlocking { dao.getBalanceOnce()!! }
        rule.startOnMain().use { scenario ->
            rule.onNodeWithText(text(R.string.profile)).performClick()
            rule.onNodeWithText(text(R.string.returns)).performClick()
            rule.waitForText(text(R.string.no_returns))
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            rule.waitForText("Non")
            rule.onNodeWithText("Non").performClick()

            // The field node is reused; each new value is typed after clearing, or it would be
            // added to the old text.
            val qty = rule.onNodeWithText(text(R.string.return_qty_field))
            qty.performTextInput("3")
            rule.onNodeWithText(text(R.string.save)).performClick()
            rule.onNodeWithText(text(R.string.error_qty_exceeds_sold)).assertExists()
            qty.performTextClearance()
            qty.performTextInput("0")
            rule.onNodeWithText(text(R.string.save)).performClick()
            rule.onNodeWithText(text(R.string.error_negative_qty)).assertExists()
            // Neither refused attempt may leave a return stored for the sale.
            assertEquals(0, runBlocking { dao.getReturnCountForSale(1) })

            qty.performTextClearance()
            qty.performTextInput("1")
            rule.onNodeWithText(text(R.string.reason_label)).performTextInput("Eskirgan")
            rule.onNodeWithText(text(R.string.save)).performClick()
            rule.waitForText(text(R.string.return_number, 1))
            // One item returned at the sale price of 3000 shows as 3 000 so'm.
            rule.onNodeWithText("3 000 so'm").assertExists()
            scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/returns.png" }) }
            // The expected 7 fits 8 in stock, minus 2 sold, plus 1 returned.
            rule.waitFor { runBlocking { dao.getProductById(1)!!.quantity } == 7.0 }
            runBlocking {
                val after = dao.getBalanceOnce()!!
                // Recovered investment falls by the 3000 refunded. Net profit falls by 1500, which
                // is the 3000 sale price minus the 1500 purchase price. The sums are whole
                // numbers, so the tolerance is 0.
                assertEquals(before.recoveredInvestment - 3000.0, after.recoveredInvestment, 0.0)
                assertEquals(before.netProfit - 1500.0, after.netProfit, 0.0)
            }
        }
    }
}
