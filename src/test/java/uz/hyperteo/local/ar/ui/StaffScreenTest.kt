/*
 * Walks through the staff screen in one test. It covers the add form's required-field and phone
 * checks, saving a cashier, editing the name and role, listing a sale recorded under the member,
 * and deleting. Each step is checked on screen and in the users table read through the DAO. The
 * sale is inserted straight into the DAO with the new member's id as the cashier.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitFor
import uz.hyperteo.local.ar.waitForText

/** PROFILE → staff: a member added with the form's checks, edited, shown with their sales and deactivated. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than Robolectric's 320dp, a dialog with a text field never gets idle (robolectric#8460)
@Config(qualifiers = "h891dp")
class StaffScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The DAO of the application's repository, used to read users and to seed a sale.
     */
    private val dao = (context as MyMarketApplication).repository.dao

    private fun tap(label: Int) = rule.onNodeWithText(text(label)).performClick()
    /**
     * The first emission of the users flow, read blocking.
     */
    private fun users() = runBlocking { dao.getAllUsers().first() }

    @Test
    fun aMemberIsAddedEditedShowsTheirSalesAndIsDeactivated() {
        rule.startOnMain().use { scenario ->
            tap(R.string.profile)
            tap(R.string.staff)
            rule.waitForText(text(R.string.no_staff_yet))
            rule.onNodeWithContentDescription(text(R.string.add)).performClick()
            // Each round saves while the next field is still empty, expects that field's required
            // message and then fills it: name, then surname, then phone.
            listOf(R.string.name to "Ali", R.string.surname to "Valiyev", R.string.phone to "12ab").forEach { (field, value) ->
                tap(R.string.save)
                rule.onNodeWithText(text(if (field == R.string.name) R.string.name_required
                    else if (field == R.string.surname) R.string.surname_required else R.string.phone_required)).assertExists()
                rule.onNodeWithText(text(field)).performTextInput(value)
            }
            // The phone "12ab" passes the required check but fails the format check.
            tap(R.string.save)
            rule.onNodeWithText(text(R.string.phone_invalid)).assertExists()
            rule.onNodeWithText(text(R.string.phone)).performTextReplacement("+998901234567")
            tap(R.string.save)
            rule.waitForText("Ali Valiyev")
            // A new member starts as a cashier, and the stored phone is the replaced value.
            val id = users().single().also { assertEquals("cashier" to "+998901234567", it.role to it.phone) }.id

            rule.onNodeWithText("Ali Valiyev").performClick()
            rule.onNodeWithText(text(R.string.surname)).performTextReplacement("Karimov")
            tap(R.string.manager)
            tap(R.string.save)
            rule.waitForText("Ali Karimov")
            assertEquals("manager", users().single().role)

            // A sale credited to the member: 5000 taken, with 1000 profit.
            runBlocking { dao.insertSale(SaleEntity(productId = 1, cashierId = id, quantity = 1.0, totalPrice = 5000.0, profit = 1000.0, paymentType = "cash")) }
            rule.onNodeWithContentDescription(text(R.string.sales)).performClick()
            rule.waitForText("5 000 so'm")
            // The profit is shown inside a longer label, hence the substring match.
            rule.onNodeWithText("1 000 so'm", substring = true).assertExists()
            scenario.onActivity { screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/staff-sales.png" }) }
            tap(R.string.close)

            rule.onNodeWithText("Ali Karimov").performClick()
            tap(R.string.delete)
            rule.waitForText(text(R.string.no_staff_yet))
            // Delete deactivates the member: the list empties, yet the user row stays with
            // isActive false.
            rule.waitFor { !users().single().isActive }
        }
    }
}
