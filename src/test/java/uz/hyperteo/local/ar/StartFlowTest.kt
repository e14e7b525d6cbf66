/*
 * Drives the app through Compose under Robolectric. StartFlowTest walks a first run from an
 * emptied preference store: the intro pages, a shop setup that first rejects an empty name, the
 * terms and then home. It then checks what each step stored in DataStore and in the store_prefs
 * shared preferences. SecondStartTest starts with the first run already stored and checks that a
 * leftover update file is removed, the intro is skipped and back returns from settings to the
 * profile tab.
 */
package uz.hyperteo.local.ar

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.content.Context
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

/**
 * The first start as a user walks it: intro, shop setup, terms, then the home tab. With
 * -Dstart.screenshot=<file.png> it also writes a picture of the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
class StartFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivityLocal>()

    @Before
    fun setUp() {
        // Each run must see an empty store; otherwise the intro would count as already shown and
        // the flow would start elsewhere.
        clearPrefs()
    }

    @Test
    fun firstRunFlowStoresEachStepAndEndsOnHome() {
        rule.waitForText(text(R.string.intro_welcome_title))
        // The page reached after three taps shows the finance title, and its button reads
        // lets_start instead of next.
        repeat(3) { rule.onNodeWithText(text(R.string.next)).performClick() }
        rule.onNodeWithText(text(R.string.intro_finance_title)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.lets_start)).performClick()

        rule.waitForText(text(R.string.shop_setup_title))
        // Continuing with an empty name must show the required-name error before the fields are
        // filled.
        rule.onNodeWithText(text(R.string.continue_btn)).performClick()
        rule.onNodeWithText(text(R.string.name_required)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.store_name)).performTextInput("Baraka")
        rule.onNodeWithText(text(R.string.store_location)).performTextInput("Toshkent")
        // The pharmacy and USD choices made here are what the store_type and currency checks at
        // the end read back.
        rule.onNodeWithText(text(R.string.pharmacy)).performClick()
        rule.onNodeWithText("USD").performClick()
        rule.onNodeWithText(text(R.string.continue_btn)).performClick()

        rule.waitForText(text(R.string.terms_conditions))
        rule.onNodeWithText(text(R.string.i_agree)).performClick()
        rule.onNodeWithText(text(R.string.accept)).performClick()

        rule.waitForText(text(R.string.expected_income))
        rule.onNodeWithText(text(R.string.total_investment)).assertIsDisplayed()
        // the view model made from the stored shop creates the store that home names
        rule.waitForText("Baraka")

        val prefs = AppPreferences(context)
        runBlocking {
            assertTrue(prefs.introShown.first())
            assertEquals("Baraka", prefs.shopName.first())
            assertEquals("Toshkent", prefs.shopAddress.first())
            assertTrue(prefs.termsAccepted.first())
        }
        // The store type and the currency go to a separate SharedPreferences file, not to
        // DataStore.
        val store = context.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)
        assertEquals("pharmacy", store.getString("store_type", null))
        assertEquals("USD", store.getString("currency", null))

        rule.waitForIdle()
        // Writes nothing unless the start.screenshot property names a file.
        screenshot(rule.activity, System.getProperty("start.screenshot"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SecondStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun returningUserLandsOnMainAndNavigates() {
        // a downloaded file that is no APK of another version is no pending install: the start removes it
        val staleApk = File(context.getExternalFilesDir(null), "update.apk").apply { writeText("old") }
        // startOnMain clears the preferences and seeds them, so the intro and setup are skipped;
        // use closes the scenario when the block ends.
        rule.startOnMain().use {
            // The file holds plain text, so no package version can be read from it.
            assertFalse(staleApk.exists())
            // An empty match list shows that the seeded returning user never saw the intro.
            assertTrue(rule.onAllNodesWithText(text(R.string.intro_welcome_title)).fetchSemanticsNodes().isEmpty())

            // PROFILE leads to the other destinations; back returns to the tab
            rule.onNodeWithText(text(R.string.profile)).performClick()
            rule.onNodeWithText(text(R.string.settings)).performClick()
            // While settings is open, the profile tab's other sections label is gone.
            rule.onNodeWithText(text(R.string.other_sections)).assertDoesNotExist()
            // onActivity runs the press on the activity's thread, through its back dispatcher.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            // The label shown again proves that back left settings for the profile tab.
            rule.onNodeWithText(text(R.string.other_sections)).assertIsDisplayed()
        }
    }
}
