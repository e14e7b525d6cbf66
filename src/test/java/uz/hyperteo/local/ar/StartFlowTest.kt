package uz.hyperteo.local.ar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.appPrefs

private val context: Context get() = ApplicationProvider.getApplicationContext()
private fun text(id: Int): String = context.getString(id)

// The DataStore outlives one test's sandbox, so every test starts from an empty store.
private fun clearPrefs() {
    runBlocking { context.appPrefs.edit { it.clear() } }
}

/**
 * The first start as a user walks it: intro, shop setup, terms, then the home tab. With
 * -Dstart.screenshot=<file.png> it also writes a picture of the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivityLocal>()

    @Before
    fun setUp() {
        clearPrefs()
    }

    private fun waitFor(label: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(label, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstRunFlowStoresEachStepAndEndsOnHome() {
        waitFor(text(R.string.intro_welcome_title))
        repeat(3) { rule.onNodeWithText(text(R.string.next)).performClick() }
        rule.onNodeWithText(text(R.string.intro_finance_title)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.lets_start)).performClick()

        waitFor(text(R.string.shop_setup_title))
        rule.onNodeWithText(text(R.string.continue_btn)).performClick()
        rule.onNodeWithText(text(R.string.name_required)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.store_name)).performTextInput("Baraka")
        rule.onNodeWithText(text(R.string.store_location)).performTextInput("Toshkent")
        rule.onNodeWithText(text(R.string.pharmacy)).performClick()
        rule.onNodeWithText("USD").performClick()
        rule.onNodeWithText(text(R.string.continue_btn)).performClick()

        waitFor(text(R.string.terms_conditions))
        rule.onNodeWithText(text(R.string.i_agree)).performClick()
        rule.onNodeWithText(text(R.string.accept)).performClick()

        waitFor(text(R.string.expected_income))
        rule.onNodeWithText(text(R.string.total_investment)).assertIsDisplayed()
        // the view model made from the stored shop creates the store that home names
        waitFor("Baraka")

        val prefs = AppPreferences(context)
        runBlocking {
            assertTrue(prefs.introShown.first())
            assertEquals("Baraka", prefs.shopName.first())
            assertEquals("Toshkent", prefs.shopAddress.first())
            assertTrue(prefs.termsAccepted.first())
        }
        val store = context.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)
        assertEquals("pharmacy", store.getString("store_type", null))
        assertEquals("USD", store.getString("currency", null))

        System.getProperty("start.screenshot")?.let { path ->
            rule.waitForIdle()
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SecondStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun returningUserLandsOnMainAndNavigates() {
        clearPrefs()
        val prefs = AppPreferences(context)
        runBlocking {
            prefs.setIntroShown(true)
            prefs.setShopName("Baraka")
            prefs.setTermsAccepted(true)
        }
        // a downloaded file that is no APK of another version is no pending install: the start removes it
        val staleApk = File(context.getExternalFilesDir(null), "update.apk").apply { writeText("old") }
        ActivityScenario.launch(MainActivityLocal::class.java).use {
            assertFalse(staleApk.exists())
            rule.waitUntil(10_000) {
                rule.onAllNodesWithText(text(R.string.expected_income)).fetchSemanticsNodes().isNotEmpty()
            }
            assertTrue(rule.onAllNodesWithText(text(R.string.intro_welcome_title)).fetchSemanticsNodes().isEmpty())

            // PROFILE leads to the other destinations; back returns to the tab
            rule.onNodeWithText(text(R.string.profile)).performClick()
            rule.onNodeWithText(text(R.string.settings)).performClick()
            rule.onNodeWithText(text(R.string.other_sections)).assertDoesNotExist()
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText(text(R.string.other_sections)).assertIsDisplayed()
        }
    }
}
