/*
 * Each test starts the app through startOnMain, keeps the activity it gets, and replaces that
 * activity's window content with ContentViewerScreen inside MyMarketTheme. The viewer's onSave and
 * onExternalLink callbacks append to the saved and links lists, which the tests then check
 * alongside the nodes on screen and the activities started. withApp must run first, because view
 * and shot both read the activity it stores. The tests cover markdown, the JSON and XML trees,
 * editing and saving, and the parse-error state.
 */
package uz.hyperteo.local.ar.ui.components

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.ui.theme.MyMarketTheme
import uz.hyperteo.local.ar.ui.theme.ThemeMode
import uz.hyperteo.local.ar.waitForText

/**
 * The viewer as a caller opens it: nothing in the app does, so each test starts the app as a
 * returning user and shows the viewer in its window, in the app's theme, with the caller's callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentViewerTest {
    /**
     * The rule launches no activity itself; each test gets its activity from startOnMain inside
     * withApp.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Holds every text the viewer passes to onSave, in call order; JUnit makes a new test instance
     * per method, so each test starts with an empty list.
     */
    private val saved = mutableListOf<String>()
    /**
     * Holds every URL passed to onExternalLink; the markdown test expects it to stay empty because
     * its link button starts an activity instead.
     */
    private val links = mutableListOf<String>()
    /**
     * Assigned inside withApp before body runs, so calling view or shot outside withApp throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivityLocal

    /**
     * With -Dshots=out, shot("viewer_json") writes out/viewer_json.png; without that property the
     * path passed to screenshot is null.
     */
    private fun shot(name: String) = screenshot(activity, System.getProperty("shots")?.let { "$it/$name.png" })

    /**
     * A later call replaces the whole composition, which is how the parse-error test moves from
     * the JSON input to the XML one in a single activity.
     */
    private fun view(content: String, type: String) {
        activity.setContent {
            MyMarketTheme(ThemeMode.LIGHT, LayoutDirection.Ltr, false, "violet") {
                ContentViewerScreen(content, type, onDismiss = {}, onSave = { saved += it }, onExternalLink = { links += it })
            }
        }
    }

    /**
     * use closes the scenario whether body returns or throws.
     */
    private fun withApp(body: () -> Unit) = rule.startOnMain().use { scenario ->
        scenario.onActivity { activity = it }
        body()
    }

    @Test
    fun markdownShowsHeadingAndButtonThatOpensItsLinkOnce() = withApp {
        // The input has a heading, a plain line, a fenced kotlin block of two lines and a link
        // carrying a trailing {color=info} attribute.
        view("# Yangi narxlar\nBugundan amal qiladi\n```kotlin\nval a = 1\nval b = 2\n```\n[Saytni ochish](https://shop.example/narx){color=info}", "markdown")
        rule.waitForText("Yangi narxlar")
        rule.onNodeWithText("Bugundan amal qiladi").assertExists()
        // a fenced block is one block of code under its language
        rule.onNodeWithText("val a = 1\nval b = 2").assertExists()
        // The fence's language is shown as its own text node, apart from the code.
        rule.onNodeWithText("kotlin").assertExists()
        shot("viewer_markdown")

        rule.onNodeWithText("Saytni ochish").performClick()
        // nextStartedActivity pops the oldest recorded start, so a null on the second call proves
        // the click started exactly one activity.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.example/narx", opened.dataString)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The button opened the URL by itself, so onExternalLink was never called.
        assertEquals(emptyList<String>(), links)
    }

    @Test
    fun jsonTreeOpensLinksAndEditedTextIsSavedToTheCaller() = withApp {
        // The root object has two keys, and "shop" holds one nested key.
        view("""{"shop":{"name":"Baraka"},"site":"https://shop.example"}""", "json")
        rule.waitForText(text(R.string.status_valid, "JSON"))
        // The collapsed "shop" object shows a summary of its single child; "name" appears only
        // after the click below.
        rule.onNodeWithText("{1 items}").assertExists()
        rule.onNodeWithText("\"shop\"").performClick()
        rule.onNodeWithText("\"name\"").assertExists()
        shot("viewer_json")
        // onNodeWithContentDescription needs exactly one match, so only the "site" value gets an
        // open-link button and "Baraka" does not.
        rule.onNodeWithContentDescription(text(R.string.open_link)).performClick()
        assertEquals(listOf("https://shop.example"), links)

        // These labels are matched as literal text rather than through a string resource.
        rule.onNodeWithContentDescription("Редактировать").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("""{"total":5}""")
        rule.onNodeWithText("Сохранить").performClick()
        // The edit dialog's save sends the replaced text once.
        assertEquals(listOf("""{"total":5}"""), saved)
        // The tree is built again from the saved text, so the new key shows.
        rule.waitForText("\"total\"")
        // The renderer's own save and the top bar's hand back the edited text too
        rule.onNodeWithContentDescription(text(R.string.save)).performClick()
        rule.onNodeWithContentDescription("Сохранить").performClick()
        // Three equal entries in all: one from the dialog, one from the renderer's save and one
        // from the top bar.
        assertEquals(List(3) { """{"total":5}""" }, saved)
    }

    @Test
    fun xmlTreeExpandsByTag() = withApp {
        // The root's attribute is shown quoted while it is collapsed, and the child tag stays
        // hidden until <shop> is clicked.
        view("""<shop id="7"><item>Non</item></shop>""", "xml")
        rule.waitForText(text(R.string.status_valid, "XML"))
        rule.onNodeWithText("\"7\"").assertExists()
        rule.onNodeWithText("<item>").assertDoesNotExist()
        rule.onNodeWithText("<shop>").performClick()
        rule.onNodeWithText("<item>").assertExists()
        rule.onNodeWithText("Non").assertExists()
        shot("viewer_xml")
    }

    @Test
    fun invalidContentShowsItsParseError() = withApp {
        // The JSON stops after a key, and the XML below leaves <item> unclosed; each must show
        // both the parse error and the error status naming its format.
        view("""{"shop": """, "json")
        rule.waitForText(text(R.string.format_parse_error, "JSON"))
        rule.onNodeWithText(text(R.string.status_error, "JSON")).assertExists()
        shot("viewer_json_error")

        view("<shop><item></shop>", "xml")
        rule.waitForText(text(R.string.format_parse_error, "XML"))
        rule.onNodeWithText(text(R.string.status_error, "XML")).assertExists()
    }
}
