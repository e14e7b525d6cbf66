/*
 * Robolectric scenario tests that drive MainActivityLocal by tapping labels, as a user would.
 * Every result is checked against the application's own DAO. Database writes and the list updates
 * they cause arrive asynchronously, so each step is followed by a waitFor on the database or on a
 * visible text before the next tap. The small helpers work by visible text. tap clicks a text or a
 * string resource. type and retype fill the field labelled by a resource. rowAction clicks an
 * action button found by its content description inside the row that shows a given product name.
 * The three tests cover products, categories and templates with variants.
 */
package uz.hyperteo.local.ar.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitFor
import uz.hyperteo.local.ar.waitForText

/** PRODUCTS, and PROFILE's ARCHIVED, CATEGORIES and TEMPLATES, driven as a user taps them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than Robolectric's 320dp, a dialog with a text field never gets idle (robolectric#8460)
@Config(qualifiers = "h891dp")
class ProductScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao

    /**
     * singleOrNull gives null both when no product has this name and when several do, so waitFor
     * conditions built on it stay false in either case.
     */
    private fun product(name: String): ProductEntity? = runBlocking { dao.getAllProductsOnce() }.singleOrNull { it.name == name }
    // The idle lets the view model's coroutines on the main looper run between the checks
    private fun gone(label: String) = rule.waitFor { rule.onAllNodesWithText(label).fetchSemanticsNodes().isEmpty() }
    /**
     * onNodeWithText expects exactly one match, so each label tapped here must appear only once on
     * screen.
     */
    private fun tap(label: String) = rule.onNodeWithText(label).performClick()
    private fun tap(label: Int) = tap(text(label))
    private fun type(label: Int, value: String) = rule.onNodeWithText(text(label)).performTextInput(value)
    /**
     * Clearing first makes the new value replace the old one instead of being added to it; for
     * example "12000" would otherwise become "1200015000".
     */
    private fun retype(label: Int, value: String) =
        rule.onNodeWithText(text(label)).apply { performTextClearance(); performTextInput(value) }
    // The row's actions follow the database, whose changes reach the list a little later
    private fun waitForRowAction(name: String, action: Int) = (hasContentDescription(text(action)) and hasAnyAncestor(hasText(name))).also {
        // The matcher is returned so callers can reuse it; this waits until at least one node in
        // the named product's row carries the action.
        rule.waitFor { rule.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() }
    }
    /**
     * onNode expects a single match, so the product name must be unique among the rows on screen.
     */
    private fun rowAction(name: String, action: Int) = rule.onNode(waitForRowAction(name, action)).performClick()
    private fun shot(scenario: ActivityScenario<MainActivityLocal>, name: String) {
        rule.waitForIdle()
        // The screenshot is taken inside onActivity so that it runs with the live activity on the
        // main thread.
        scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/$name.png" }) }
    }

    /**
     * Only opens the form and fills it, leaving the choice of save or cancel to the caller; the
     * duplicate-barcode case depends on this.
     */
    private fun addProduct(name: String, price: String, quantity: String, barcode: String? = null) {
        rule.onNodeWithContentDescription(text(R.string.add_product)).performClick()
        type(R.string.name, name)
        type(R.string.sale_price, price)
        type(R.string.quantity, quantity)
        barcode?.let { type(R.string.barcode_label, it) }
    }

    @Test
    fun productsAreAddedEditedRestockedOrderedArchivedAndDeleted() {
        rule.startOnMain().use { scenario ->
            tap(R.string.products)
            rule.waitForText(text(R.string.no_products_yet))

            // a product without a name is refused
            rule.onNodeWithContentDescription(text(R.string.add_product)).performClick()
            // Saving an empty form must keep the dialog open with the name-required error.
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.name_required)).assertIsDisplayed()
            tap(R.string.cancel)

            addProduct("Olma", "12000", "3")
            tap(R.string.save)
            // The typed "12000" must be stored as the double 12000.0.
            rule.waitFor { product("Olma")?.salePrice == 12000.0 }
            addProduct("Non", "4000", "20", barcode = "4780001")
            tap(R.string.save)
            // The barcode lookup must return Non's id, which proves the barcode was stored on that
            // product.
            rule.waitFor { runBlocking { dao.getProductIdByAnyBarcode("4780001") } == product("Non")?.id }

            // a barcode that another product has is refused
            addProduct("Suv", "3000", "10", barcode = "4780001")
            // The dialog stays open with the error, so cancel is needed to close it.
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.barcode_exists_error)).assertIsDisplayed()
            tap(R.string.cancel)
            rule.waitForText(text(R.string.low_stock_count_format, 1))
            shot(scenario, "products")

            rowAction("Olma", R.string.edit)
            // This changes only the price; the phone typed next gives the row its SMS action.
            retype(R.string.sale_price, "15000")
            type(R.string.supplier_phone, "+998901234567")
            tap(R.string.save)
            rule.waitFor { product("Olma")?.salePrice == 15000.0 }
            // The restock copies the row's product, so the row must show the edit (its SMS action) first
            waitForRowAction("Olma", R.string.send_sms)

            rowAction("Olma", R.string.restock)
            type(R.string.restock_quantity, "5")
            tap(R.string.save)
            // Restocking 5 onto the 3 from creation gives 8.0.
            rule.waitFor { product("Olma")?.quantity == 8.0 }

            rowAction("Olma", R.string.order)
            type(R.string.order_qty_label, "10")
            type(R.string.supplier_name, "Ali")
            tap(R.string.save)
            // The order shows up in the orders flow with the product's name and quantity 10.
            rule.waitFor { runBlocking { dao.getAllOrders().first() }.any { it.productName == "Olma" && it.quantity == 10 } }

            // contact supplier: with no SMS app the user is told so, else the SMS app with the product's stock
            shadowOf(app).checkActivities(true)
            rowAction("Olma", R.string.send_sms)
            assertEquals(text(R.string.no_sms_app), ShadowToast.getTextOfLatestToast())
            shadowOf(app).checkActivities(false)
            rowAction("Olma", R.string.send_sms)
            val sms = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, sms.action)
            assertEquals("smsto:+998901234567", sms.dataString)
            // The body carries the name and the quantity 8 left after the restock.
            assertEquals("Olma mahsulotidan 8 piece qoldi. Iltimos, yetkazib bering.", sms.getStringExtra("sms_body"))

            // prices by percent: out of range refused, then 10 % up
            tap("Цены по проценту")
            type(R.string.percentage_value_hint, "500")
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.percent_range_error)).assertIsDisplayed()
            retype(R.string.percentage_value_hint, "10")
            tap(R.string.save)
            // A 10 % rise turns 15000 into 16500 and 4000 into 4400. The values are doubles, so
            // they are compared within 0.01.
            rule.waitFor { abs(product("Olma")!!.salePrice - 16500) < 0.01 && abs(product("Non")!!.salePrice - 4400) < 0.01 }

            // archive, then unarchive from the ARCHIVED list
            rowAction("Olma", R.string.delete)
            // The delete action offers archiving; this path archives the product instead of
            // deleting it.
            tap(R.string.archive)
            rule.waitFor { product("Olma")?.isArchived == true }
            gone("Olma")
            // The archive list is opened by its literal label.
            tap("Архив")
            rule.waitForText("Olma")
            shot(scenario, "archived")
            tap(R.string.unarchive)
            rule.waitFor { product("Olma")?.isArchived == false }
            // Going back returns to the products list, where the unarchived product must appear
            // again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("Olma")

            // delete: the product leaves the list and goes to the trash
            rowAction("Non", R.string.delete)
            // This is the confirmation dialog's delete. The product is only marked deleted, and a
            // "product" entry with its name goes to the trash.
            tap(R.string.delete)
            rule.waitFor {
                product("Non")?.isDeleted == true &&
                    runBlocking { dao.getAllTrash().first() }.any { it.entityType == "product" && it.entityName == "Non" }
            }
            gone("Non")
        }
    }

    @Test
    fun categoriesAreKeptAndFilterTheProductList() {
        rule.startOnMain().use {
            tap(R.string.profile)
            tap(R.string.categories)
            // Saving the empty form must be refused before a name is typed.
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.name_required)).assertIsDisplayed()
            type(R.string.name, "Ichimlik")
            tap(R.string.save)
            rule.waitForText("Ichimlik")
            rule.onNodeWithContentDescription(text(R.string.edit)).performClick()
            retype(R.string.name, "Ichimliklar")
            tap(R.string.save)
            // The rename must leave exactly one category, under the new name.
            rule.waitFor { runBlocking { dao.getAllCategories().first() }.map { it.name } == listOf("Ichimliklar") }
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            type(R.string.name, "Eski")
            tap(R.string.save)
            rule.waitForText("Eski")
            // sorted by name, "Eski" is the first row
            rule.onAllNodesWithContentDescription(text(R.string.delete))[0].performClick()
            tap(R.string.delete)
            rule.waitFor { runBlocking { dao.getAllCategories().first() }.map { it.name } == listOf("Ichimliklar") }
            gone("Eski")
            // Going back leaves the categories screen so PRODUCTS can be reached.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }

            tap(R.string.products)
            addProduct("Cola", "9000", "12")
            // The ancestor check picks the category choice inside the add-product dialog, not the
            // filter chip with the same text behind it.
            rule.onNode(hasText("Ichimliklar") and hasAnyAncestor(isDialog())).performClick()
            tap(R.string.save)
            rule.waitFor { product("Cola")?.category == "Ichimliklar" }
            addProduct("Sovun", "5000", "12")
            tap(R.string.save)
            rule.waitForText("Sovun")

            // Tapping the category chip filters the list: Sovun has no category and disappears,
            // while Cola stays.
            tap("Ichimliklar")
            gone("Sovun")
            rule.onNodeWithText("Cola").assertIsDisplayed()
            tap(R.string.filter_all)
            rule.waitForText("Sovun")
        }
    }

    @Test
    fun templatesMakeProductsAndVariantsReachTheSalesRow() {
        rule.startOnMain().use { scenario ->
            tap(R.string.profile)
            tap(R.string.product_templates)
            // The template list is not empty at the start; a bread template is already shown.
            rule.waitForText(text(R.string.template_bread))
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.name_required)).assertIsDisplayed()
            type(R.string.name, "Shakr")
            // retype clears whatever the unit field already holds before typing "kg".
            retype(R.string.unit_label, "kg")
            type(R.string.sale_price, "14000")
            tap(R.string.save)
            rule.waitForText("Shakr")
            // a template without a category is listed first
            rule.onAllNodesWithContentDescription(text(R.string.edit))[0].performClick()
            retype(R.string.name, "Shakar")
            tap(R.string.save)
            rule.waitFor { runBlocking { dao.getAllProductTemplates().first() }.any { it.name == "Shakar" && it.defaultPrice == 14000.0 } }

            // a product from the template: the form comes filled from it
            rule.onAllNodesWithContentDescription(text(R.string.use_template))[0].performClick()
            type(R.string.quantity, "50")
            tap(R.string.save)
            // The product made from the template must carry its unit and price, plus the quantity
            // typed here.
            rule.waitFor { product("Shakar")?.let { it.unit == "kg" && it.salePrice == 14000.0 && it.quantity == 50.0 } == true }

            // Shakar has no category, so it is the first row and the one deleted here.
            rule.onAllNodesWithContentDescription(text(R.string.delete))[0].performClick()
            tap(R.string.delete)
            rule.waitFor { runBlocking { dao.getAllProductTemplates().first() }.none { it.name == "Shakar" } }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

            // the product's variants: add two, edit one, delete the other
            tap(R.string.products)
            rule.waitForText("Shakar")
            rowAction("Shakar", R.string.edit)
            tap(R.string.section_variants)
            rule.waitForText(text(R.string.no_variants))
            // Waits for each variant's name in the list before the next one is added.
            fun addVariant(name: String, price: String) {
                tap(R.string.add_variant)
                type(R.string.name, name)
                type(R.string.sale_price, price)
                type(R.string.quantity, "5")
                tap(R.string.save)
                rule.waitForText(name)
            }
            // A variant saved without a name must be refused; cancel closes that form.
            tap(R.string.add_variant)
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.missing_variant_name)).assertIsDisplayed()
            tap(R.string.cancel)
            addVariant("1 kg", "15000")
            addVariant("5 kg", "70000")
            // The id is read only after the variants exist, so that variants() can query them.
            val id = product("Shakar")!!.id
            fun variants() = runBlocking { dao.getVariantsForProduct(id).first() }
            rule.waitFor { variants().size == 2 }
            shot(scenario, "variants")
            // Restricting to the dialog leaves out the row actions behind it; index 1 is the "5
            // kg" variant, as the check that follows shows.
            rule.onAllNodes(hasContentDescription(text(R.string.edit)) and hasAnyAncestor(isDialog()))[1].performClick()
            retype(R.string.sale_price, "68000")
            tap(R.string.save)
            rule.waitFor { variants().any { it.name == "5 kg" && it.salePrice == 68000.0 } }
            // Index 0 is "1 kg", so only "5 kg" is left.
            rule.onAllNodes(hasContentDescription(text(R.string.delete)) and hasAnyAncestor(isDialog()))[0].performClick()
            tap(R.string.delete)
            rule.waitFor { variants().map { it.name } == listOf("5 kg") }

            // the variant that stays is offered in the product's SALES row
            tap(R.string.close)
            tap(R.string.sales)
            rule.waitForText("Shakar")
            rule.onNodeWithText("5 kg").assertIsDisplayed()
        }
    }
}
