package uz.hyperteo.local.ar

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.appPrefs

// Shared by the tests that start the app as a user does.

val context: Context get() = ApplicationProvider.getApplicationContext()
/**
 * Strings come from the app context, so they follow the test's locale qualifier.
 */
fun text(id: Int, vararg args: Any): String = context.getString(id, *args)

// The DataStore outlives one test's sandbox, so every test starts from an empty store.
fun clearPrefs() {
    // clear() inside edit removes every key in one write.
    runBlocking { context.appPrefs.edit { it.clear() } }
}

/**
 * Substring matching lets a label inside longer text count; 20 s leaves room for a first start.
 */
fun ComposeTestRule.waitForText(label: String, timeoutMillis: Long = 20_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(label, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Waits, letting Compose settle each time, for [check], which reads what the app wrote (its database, its screen). */
fun ComposeTestRule.waitFor(check: () -> Boolean) = waitUntil(10_000) { waitForIdle(); check() }

/** A returning user's start: the first run is stored as done, the app opens on MAIN's home tab. */
fun ComposeTestRule.startOnMain(): ActivityScenario<MainActivityLocal> {
    // Cleared first so keys left by an earlier test, such as the shop address, do not leak in.
    clearPrefs()
    runBlocking {
        AppPreferences(context).apply { setIntroShown(true); setShopName("Baraka"); setTermsAccepted(true) }
    }
    // Returns only once home shows expected_income.
    return ActivityScenario.launch(MainActivityLocal::class.java).also { waitForText(text(R.string.expected_income)) }
}

/** Draws the activity's window into a PNG; [path] null writes nothing. */
fun screenshot(activity: Activity, path: String?) {
    path ?: return
    val view = activity.window.decorView
    // The decor view must be laid out: a zero width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // PNG ignores the quality value of 100.
    File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Runs the main looper until [done] holds, for work that other threads hand back to it. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle() runs what other threads posted to the main looper; the sleep gives those threads
        // time.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Draws every window of the app, the activity's and the sheets' and dialogs' above it, into one PNG; [path] null writes nothing. */
fun screenshotWindows(path: String?) {
    path ?: return
    // The first root view sets the picture's size; every window is then drawn at its own screen
    // offset.
    val windows = android.view.WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
    val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    windows.forEach { view ->
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        canvas.save()
        canvas.translate(at[0].toFloat(), at[1].toFloat())
        view.draw(canvas)
        // restore() drops this window's translation before the next one is drawn.
        canvas.restore()
    }
    File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
