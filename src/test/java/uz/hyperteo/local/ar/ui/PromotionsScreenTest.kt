/*
 * A single Robolectric test of promotions. It seeds the product Non at 10000 through the DAO
 * before the activity starts. It then builds a 10 % promotion for that product in PROFILE →
 * PROMOTIONS and checks the stored promotion and its product link. On the SALES tab it expects the
 * discounted price; after the promotion is switched off and the line is added again, it expects
 * the full price. The helpers tap by visible text, so each label has to be unique on screen at the
 * moment it is tapped.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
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

/** PROFILE → PROMOTIONS: a promotion made for one product discounts it on the SALES tab while it is on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than Robolectric's 320dp, a dialog with a text field never gets idle (robolectric#8460)
@Config(qualifiers = "h891dp")
class PromotionsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The same DAO the app uses, so data inserted here is what the screens show.
     */
    private val dao = (context as MyMarketApplication).repository.dao

    private fun tap(label: String) = rule.onNodeWithText(label).performClick()
    private fun openPromotions() {
        tap(text(R.string.profile))
        tap(text(R.string.promotions))
    }
    /**
     * Waits for Non on the SALES tab before adding it, because the add button only exists once the
     * product row is shown.
     */
    private fun addNonToCart() {
        tap(text(R.string.sales))
        rule.waitForText("Non")
        tap(text(R.string.add_to_cart))
    }

    @Test
    fun anActivePromotionDiscountsItsProductInTheCartUntilSwitchedOff() {
        // The product is inserted before startOnMain so the first screens already contain it.
        runBlocking {
            dao.insertProduct(ProductEntity(id = 1, name = "Non", barcode = null, purchasePrice = 5000.0,
                salePrice = 10000.0, quantity = 10.0, category = null, createdAt = 0, updatedAt = 0))
        }
        rule.startOnMain().use { scenario ->
            openPromotions()
            rule.waitForText(text(R.string.no_promotions))
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            tap(text(R.string.save))
            // Saving with no name must be refused before any field is filled.
            rule.onNodeWithText(text(R.string.name_required)).assertExists()
            rule.onNodeWithText(text(R.string.promotion_name)).performTextInput("Bayram")
            rule.onNodeWithText(text(R.string.discount_value)).performTextInput("10")
            // The product choice may sit below the visible part of the form, so it is scrolled
            // into view before it is ticked.
            rule.onNodeWithText("Non").performScrollTo().performClick()
            tap(text(R.string.save))
            // The list entry must count one linked product.
            rule.waitForText(text(R.string.product_count, 1))
            scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/promotions.png" }) }
            val saved = runBlocking { dao.getAllPromotions().first().single() }
            // The typed "10" is stored as type "percent" with the value 10.0.
            assertEquals("percent" to 10.0, saved.type to saved.value)
            // The promotion must link to exactly the seeded product, id 1.
            assertEquals(listOf(1), runBlocking { dao.getPromotionProducts(saved.id).first().map { it.productId } })

            rule.onNodeWithContentDescription(text(R.string.back)).performClick()
            addNonToCart()
            rule.waitForText("-10%")
            scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/promotions-sales.png" }) }
            // the row's promotion price and the cart's total
            rule.onAllNodesWithText("9 000 so'm").assertCountEquals(2)

            openPromotions()
            rule.waitForText("Bayram")
            // The status control's description sits inside a merged card, so only the unmerged
            // tree exposes it as its own node.
            rule.onNodeWithContentDescription(text(R.string.status_active), useUnmergedTree = true).performClick()
            // Waits until the database reports the promotion inactive before leaving the screen.
            rule.waitFor { runBlocking { !dao.getAllPromotions().first().single().isActive } }
            rule.onNodeWithContentDescription(text(R.string.back)).performClick()
            // the line added under the promotion keeps its discount until it is added again
            tap(text(R.string.sales))
            rule.waitForText("Non")
            // After the line is removed and added again, no -10 % badge may be shown, and 10 000
            // so'm appears twice, as the row price and the total.
            rule.onNodeWithContentDescription(text(R.string.remove_from_cart_desc)).performClick()
            tap(text(R.string.add_to_cart))
            rule.onAllNodesWithText("-10%").assertCountEquals(0)
            rule.onAllNodesWithText("10 000 so'm").assertCountEquals(2)
        }
    }
}
