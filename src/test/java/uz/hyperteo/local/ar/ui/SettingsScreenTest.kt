/*
 * Opens Settings from the profile tab in Uzbek and checks that each choice takes effect. The
 * currency switch rewrites stored prices once, the dark theme changes drawn pixels and the
 * language switch reloads strings. Tapping a paired printer saves its address, and the module
 * cards open pages served by PortalStandIn. Theme preferences are cleared before and after every
 * test, and the saved language and default locale are put back afterwards, so no test starts in
 * another's state. Each test closes its scenario through use.
 */
package uz.hyperteo.local.ar.ui

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.PortalStandIn
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.context
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.ui.theme.dataStore
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.LocaleManager
import uz.hyperteo.local.ar.utils.formatMoney
import uz.hyperteo.local.ar.waitFor
import uz.hyperteo.local.ar.waitForText

/** PROFILE → Settings as a user taps it: the store sheet, appearance, language, printer and the cards. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
class SettingsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The default locale is captured when the test instance is made, before a test changes it.
     */
    private val locale = Locale.getDefault()

    /**
     * Clears the theme DataStore, so every test starts from the default light look that
     * darkThemeShowsAtOnce checks first.
     */
    @Before
    fun clearTheme() = runBlocking { context.dataStore.edit { it.clear() }; Unit }

    @After
    fun restoreLanguage() {
        // LocaleManager persists the language, so it is reset here or the next test would open in
        // the last saved language.
        LocaleManager.saveLocale(context, LocaleManager.LANG_UZ)
        Locale.setDefault(locale)
        clearTheme()
    }

    /**
     * Waits for the store name on the main screen before navigating, and then for the store card's
     * description as a sign that the settings list is shown.
     */
    private fun openSettings(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also {
        rule.waitForText("Baraka")
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.settings)).performClick()
        rule.waitForText(text(R.string.store_settings_desc))
    }

    /**
     * Waits for Compose to go idle inside the activity callback, so the screenshot shows a
     * finished frame.
     */
    private fun shot(scenario: ActivityScenario<MainActivityLocal>, name: String) = scenario.onActivity {
        rule.waitForIdle()
        screenshot(it, System.getProperty("shots")?.let { dir -> "$dir/$name.png" })
    }

    @Test
    fun storeCurrencyChangeConvertsPricesOnce() {
        val dao = (context as MyMarketApplication).repository.dao
        runBlocking {
            // The prices are 25000 (sale) and 12500 (purchase) in the store's starting currency,
            // UZS.
            dao.insertProduct(ProductEntity(id = 1, name = "Non", barcode = null, purchasePrice = 12500.0, salePrice = 25000.0,
                quantity = 4.0, category = null, createdAt = 0, updatedAt = 0))
        }
        // Round 0 switches UZS to USD and confirms the conversion. Round 1 saves again with
        // nothing changed, which must not convert the prices a second time.
        openSettings().use { scenario ->
            repeat(2) { round ->
                rule.onNodeWithText(text(R.string.store_settings_desc)).performClick()
                rule.waitForText(text(R.string.global_min_stock))
                if (round == 0) {
                    rule.onNodeWithText("UZS").performClick()
                    rule.onNodeWithText("USD").performClick()
                    rule.onNodeWithText(text(R.string.currency_convert_title)).assertExists()
                    rule.onNodeWithText(text(R.string.convert)).performClick()
                    shot(scenario, "store_settings")
                }
                rule.onNodeWithText(text(R.string.save)).performScrollTo().performClick()
                rule.waitForText(text(R.string.store_info_saved))
                rule.onNodeWithText(text(R.string.close)).performClick()
            }
            // the view model converts the prices in a coroutine that the "saved" message does not wait for
            rule.waitFor { runBlocking { dao.getProductById(1)!!.salePrice } != 25000.0 }
            val product = runBlocking { dao.getProductById(1)!! }
            // Both prices are divided by the same factor: 25000 → 2 and 12500 → 1. A second
            // conversion in round 1 would shrink them again and fail here.
            assertEquals(2.0, product.salePrice, 1e-9)
            assertEquals(1.0, product.purchasePrice, 1e-9)
            assertEquals("USD", runBlocking { dao.getStoreInfo().first()!!.currency })
            // The product row carries the new currency as well as the store info.
            assertEquals("USD", product.currency)

            // sold after the switch, the price stays 2 USD on the row, in the cart and in the stored sale
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText(text(R.string.sales)).performClick()
            rule.waitForText("Non")
            rule.onNodeWithText(text(R.string.add_to_cart)).performClick()
            rule.waitForText(text(R.string.total_amount_label))
            // The price shows in two places, the product row and the cart line.
            assertEquals(2, rule.onAllNodesWithText(formatMoney(2.0, "USD")).fetchSemanticsNodes().size)
            shot(scenario, "sales_after_usd")
            rule.onNodeWithText(text(R.string.pay)).performClick()
            rule.onNodeWithText("Tasdiqlash", substring = true).performClick()
            rule.waitFor { runBlocking { dao.getAllSalesOnce() }.isNotEmpty() }
            val sale = runBlocking { dao.getAllSalesOnce().single() }
            // The stored sale keeps the converted price and its currency.
            assertEquals(2.0 to "USD", sale.totalPrice to sale.currency)
        }
    }

    @Test
    fun darkThemeShowsAtOnce() {
        openSettings().use { scenario ->
            assertTrue(centreLuminance(scenario) > 0.5f)
            rule.onNodeWithText(text(R.string.appearance_desc)).performClick()
            rule.onNodeWithText(text(R.string.theme_dark)).performClick()
            // Polls until the sampled pixel turns dark without the screen being reopened.
            rule.waitUntil(5_000) { centreLuminance(scenario) < 0.2f }
            shot(scenario, "appearance_dark")
        }
    }

    /**
     * Draws the decor view into a bitmap and returns the luminance of one pixel, 8 px from the
     * left at two thirds of the height. For a view 2673 px high, that is row 1782. It waits for
     * idle first so the drawn frame is current.
     */
    private fun centreLuminance(scenario: ActivityScenario<MainActivityLocal>): Float {
        rule.waitForIdle()
        var luminance = 0f
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            luminance = Color.luminance(bitmap.getPixel(8, view.height * 2 / 3))
        }
        return luminance
    }

    @Test
    fun russianLanguageShowsRussianText() {
        openSettings().use { scenario ->
            rule.onNodeWithText(LocaleManager.languageNames.getValue("uz")).performClick()
            rule.onNodeWithText(LocaleManager.languageNames.getValue("ru")).performClick()
            // The expected strings come from a context configured for Russian, so no translation
            // is hard-coded.
            val russian = context.createConfigurationContext(Configuration().apply { setLocale(Locale("ru")) })
            rule.waitForText(russian.getString(R.string.settings))
            rule.onNodeWithText(russian.getString(R.string.store_settings_desc)).assertExists()
            // The choice is also saved for later launches.
            assertEquals("ru", LocaleManager.getSavedLocale(context))
            shot(scenario, "settings_ru")
        }
    }

    @Test
    fun pairedPrinterTappedBecomesTheReceiptPrinter() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        // One bonded device at a known address, which the printer list shows with its address.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:55")))
        openSettings().use {
            rule.onNodeWithText(text(R.string.printer_desc)).performClick()
            rule.onNodeWithText("00:11:22:33:44:55", substring = true).performClick()
            // Polls the stored preference until it holds the tapped device's address.
            rule.waitUntil(5_000) { runBlocking { AppPreferences(context).printerAddress.first() } == "00:11:22:33:44:55" }
        }
    }

    @Test
    fun cardsOpenWebModuleAndAppInfo() {
        // the web pages and the offline page they keep come from the portal stand-in
        PortalStandIn().use { portal -> openSettings().use { scenario ->
            rule.waitForText("FAQ")
            rule.onNodeWithText("FAQ").performScrollTo().performClick()
            // The settings list leaving the tree shows that the web page has replaced it.
            rule.waitUntil(5_000) { rule.onAllNodesWithText(text(R.string.store_settings_desc)).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("FAQ").assertExists()
            // The activity records the URL it loaded, under the portal's base.
            scenario.onActivity { assertEquals("${portal.base}web/faq.php", it.webViewUrl) }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText(text(R.string.profile)).performClick()
            rule.onNodeWithText(text(R.string.settings)).performClick()
            // the module cards load again above App info, which a tap before they land would miss
            rule.waitForText("FAQ")
            rule.onNodeWithText("App info").performScrollTo().performClick()
            // The app info page shows the version string built with 5.1.8.
            rule.waitForText(text(R.string.version_format, "5.1.8"))
            shot(scenario, "app_info")
        } }
    }
}
