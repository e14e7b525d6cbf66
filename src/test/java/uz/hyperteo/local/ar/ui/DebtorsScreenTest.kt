package uz.hyperteo.local.ar.ui

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.idleUntil
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitForText

/**
 * The DEBTORS tab driven as a user does, over debts written the way a debt sale writes them. No
 * size qualifier: with one, a text field in a dialog never lets Compose idle under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebtorsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val dao = ApplicationProvider.getApplicationContext<MyMarketApplication>().repository.dao
    private fun shot(name: String) = System.getProperty("shots")?.let { "$it/$name.png" }

    /** Ali owes 500 then 300 (the older debt first), Vali owes 200; the DEBTORS tab is open. */
    private fun openDebtors(): List<Long> {
        val ids = runBlocking {
            listOf("Ali" to 500.0, "Ali" to 300.0, "Vali" to 200.0).map { (name, debt) ->
                dao.insertDebtor(DebtorEntity(customerName = name, customerPhone = "+99890$name", totalDebt = debt, remainingDebt = debt))
            }
        }
        rule.onNodeWithText(text(R.string.debtors)).performClick()
        rule.waitForText("Vali")
        return ids
    }

    private fun remaining(id: Long) = runBlocking { dao.getDebtorById(id)?.remainingDebt }

    // The small default screen leaves the second card below the fold, where the list composes none
    private fun scrollTo(name: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))

    private fun tapOnCard(name: String, action: Int) {
        scrollTo(name)
        rule.onNode(hasContentDescription(text(action)) and hasAnyAncestor(hasText(name))).performClick()
    }

    @Test
    fun groupsPerCustomerPayOldestFirstAndHistoryListsThePayment() {
        rule.startOnMain().use { scenario ->
            val (first, second, _) = openDebtors()
            rule.onNodeWithText("${text(R.string.debtors_count_label)}: 2").assertExists()
            rule.onNodeWithText("200 so'm").assertExists()
            rule.onNodeWithText("1 000 so'm").assertExists()
            scrollTo("Ali")
            rule.onNodeWithText("800 so'm").assertExists()
            scenario.onActivity { screenshot(it, shot("debtors")) }

            tapOnCard("Ali", R.string.pay_debt)
            rule.onNodeWithText(text(R.string.payment_amount)).performTextInput("700")
            rule.onNodeWithText(text(R.string.pay)).performClick()
            rule.waitForText("100 so'm")
            assertEquals(100.0, remaining(second))
            assertEquals("paid", runBlocking { dao.getDebtorById(first)!!.status })

            tapOnCard("Ali", R.string.debt_history)
            rule.waitForText("To'landi: 200.0 UZS")
            rule.onNodeWithText("To'landi: 500.0 UZS").assertExists()
        }
    }

    @Test
    fun payDialogRefusesEmptyLettersZeroAndMoreThanOwed() {
        rule.startOnMain().use {
            val vali = openDebtors()[2]
            tapOnCard("Vali", R.string.pay_debt)
            val field = rule.onNodeWithText(text(R.string.payment_amount))
            listOf("" to R.string.error_enter_payment_amount, "12a" to R.string.error_payment_only_numbers,
                "0" to R.string.error_payment_positive, "200,5" to R.string.error_payment_exceeds).forEach { (typed, error) ->
                field.performTextClearance()
                if (typed.isNotEmpty()) field.performTextInput(typed)
                rule.onNodeWithText(text(R.string.pay)).performClick()
                rule.onNodeWithText(text(error)).assertExists()
            }
            rule.waitForIdle()
            assertEquals(200.0, remaining(vali))
        }
    }

    @Test
    fun smsReminderIsStoredSearchFiltersAndDeleteAsksFirst() {
        rule.startOnMain().use { scenario ->
            val (first, second, vali) = openDebtors()

            tapOnCard("Vali", R.string.send_sms)
            // with no SMS app the user is told so and the reminder stays unsent
            scenario.onActivity { shadowOf(it.application).checkActivities(true) }
            rule.onNodeWithText(text(R.string.send_sms)).performClick()
            assertEquals(text(R.string.no_sms_app), ShadowToast.getTextOfLatestToast())
            assertNull(runBlocking { dao.getDebtorById(vali)?.lastReminderSent })
            scenario.onActivity { shadowOf(it.application).checkActivities(false) }
            rule.onNodeWithText(text(R.string.send_sms)).performClick()
            scenario.onActivity {
                val sent = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_SENDTO, sent.action)
                assertEquals("smsto:+99890Vali", sent.dataString)
            }
            idleUntil { runBlocking { dao.getDebtorById(vali)?.lastReminderSent } != null }
            assertNull(runBlocking { dao.getDebtorById(first)?.lastReminderSent })

            rule.onNodeWithContentDescription("Qidirish").performClick()
            rule.onNodeWithText(text(R.string.search_by_name_or_phone)).performTextInput("vali")
            rule.onNodeWithText(text(R.string.close)).performClick()
            rule.onAllNodesWithText("Ali").assertCountEquals(0)
            rule.onNodeWithContentDescription("Qidirish").performClick()
            rule.onNodeWithText(text(R.string.clear)).performClick()

            scrollTo("Ali")
            rule.onNodeWithText("Ali", useUnmergedTree = true).performClick()
            rule.onAllNodesWithContentDescription(text(R.string.delete)).onFirst().performClick()
            rule.onNodeWithText(text(R.string.delete_debtor_message)).assertExists()
            rule.onNodeWithText(text(R.string.cancel)).performClick()
            assertNotNull(remaining(second))
            rule.onAllNodesWithContentDescription(text(R.string.delete)).onFirst().performClick()
            rule.onAllNodesWithText(text(R.string.delete)).onFirst().performClick()
            idleUntil { remaining(second) == null }
            assertEquals(500.0, remaining(first))
        }
    }
}
