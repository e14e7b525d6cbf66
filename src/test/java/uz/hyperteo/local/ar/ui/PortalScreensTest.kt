package uz.hyperteo.local.ar.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.PortalStandIn
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.screenshotWindows
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.waitForText

/** The jobs that talk to the portal, against its stand-in on this machine: data transfer and server messages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
// The messages test first: in a later test of this class a messages sheet sometimes never shows its first answer
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PortalScreensTest {
    /**
     * The empty rule launches no activity itself. Each test opens one through startOnMain and
     * closes it with use.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val portal = PortalStandIn()

    @After
    fun stopPortal() = portal.close()

    private fun shot(name: String) {
        // Waiting for idle lets pending recompositions finish before the windows are captured.
        rule.waitForIdle()
        screenshotWindows(System.getProperty("shots")?.let { "$it/$name.png" })
    }

    /**
     * The scenario is returned so the caller's use block closes the activity. The transfer entry
     * may sit below the visible part of settings, so it is scrolled to first. Waiting for the
     * phone field confirms that the sheet is open before typing starts.
     */
    private fun openTransferSheet(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also {
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.settings)).performClick()
        rule.onNodeWithText(text(R.string.file_transfer_title)).performScrollTo().performClick()
        rule.waitForText(text(R.string.phone))
    }

    private fun openMessages(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also {
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.messages)).performClick()
    }

    @Test
    fun transferKeyForPhoneIsPendingThenUploadedWithAllData() {
        openTransferSheet().use {
            rule.onNodeWithText(text(R.string.phone)).performTextInput("+998901234567")
            // The flow runs in this order: get a key for the phone, check the status (nothing
            // uploaded yet), upload, then check again (data now on the server). The key is taken
            // from the same sheet, so the steps must stay in this order.
            rule.onNodeWithText("Kalit olish").performClick()
            rule.waitForText("Sizning kalitingiz")
            rule.onNodeWithText("Holatni tekshirish").performClick()
            rule.waitForText("Ma'lumotlar hali yuklanmagan")
            rule.onNodeWithText("Ma'lumotlarni yuklash").performClick()
            rule.waitForText("Qayta yuklash")
            // the stand-in counts the sections of the export it stored
            rule.onNodeWithText("Ma'lumotlar saqlandi", substring = true).assertExists()
            shot("transfer_uploaded")
            rule.onNodeWithText("Holatni tekshirish").performScrollTo().performClick()
            rule.waitForText("Ma'lumotlar serverda — yuklab olish mumkin")
        }
    }

    @Test
    fun transferOfAnUnknownKeyGetsThePortalsAnswer() {
        openTransferSheet().use {
            rule.onNodeWithText("Kalit").performTextInput("NOKEY1")
            rule.onNodeWithText("Holatni tekshirish").performClick()
            rule.waitForText("Kalit topilmadi: NOKEY1")
        }
    }

    @Test
    fun messagesForThisAppShowTheirButtonsActAndRetryLoadsThemOnceThePortalIsBack() {
        openMessages().use { scenario ->
            rule.waitForText("Xush kelibsiz")
            rule.onNodeWithText("Texnik ishlar").assertExists()
            // meant for another app type, a newer version, or no longer active
            listOf("Eski versiya", "Yangi vidjetlar", "O'tgan aksiya").forEach {
                assertEquals(0, rule.onAllNodesWithText(it).fetchSemanticsNodes().size)
            }
            shot("server_messages")
            rule.onNodeWithText("Promo-kod").performClick()
            rule.waitForText("BARAKA2026")
            shot("server_message_code")
            rule.onNodeWithText(text(R.string.close)).performClick()

            portal.stop()
            rule.onNodeWithText("Yangilash").performClick()
            rule.waitForText(text(R.string.weak_internet_error))
            shot("server_messages_error")
            portal.start()
            rule.onNodeWithText("Retry").performClick()
            rule.waitForText("Xush kelibsiz")

            rule.onNodeWithText("Qo'llab-quvvatlash").performClick()
            rule.waitForText(text(R.string.web_page))
            scenario.onActivity {
                assertEquals("${portal.base}web/support.php", shadowOf(it.window.decorView.findWebView()).lastLoadedUrl)
            }
        }
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first hit
     * among its children, and null for a leaf that is not a WebView.
     */
    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }
}
