/*
 * Runs the update check, the APK download with pause and resume, the installer launch, the web
 * page screen and the weekly web-module prompt against PortalStandIn. serve builds a real APK with
 * aapt in a temporary folder and writes a changelog; the portal serves the APK through PORTAL_APK.
 * After each test the portal is closed, the folder deleted and FileProvider's static cache reset.
 * Download progress is watched through UpdateManager.downloadState. The installer intent is taken
 * from the activities Robolectric recorded as started.
 */
package uz.hyperteo.local.ar.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MainActivityLocal
import uz.hyperteo.local.ar.PortalStandIn
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.context
import uz.hyperteo.local.ar.data.repository.UpdateRepository
import uz.hyperteo.local.ar.idleUntil
import uz.hyperteo.local.ar.screenshotWindows
import uz.hyperteo.local.ar.startOnMain
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.utils.DownloadState
import uz.hyperteo.local.ar.utils.UpdateManager
import uz.hyperteo.local.ar.waitForText

/** App update, web pages and the weekly web-app prompt, against the portal stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "uz-w411dp-h891dp-xxhdpi")
class UpdateAndWebPagesTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * A fresh temporary folder for each test instance; the served APK and changelog are written
     * here.
     */
    private val updates = Files.createTempDirectory("updates").toFile()
    private val apk = File(updates, "app.apk")
    /**
     * The portal gets the APK's path under PORTAL_APK.
     */
    private val portal = PortalStandIn(mapOf("PORTAL_APK" to apk.path))

    @After
    fun stopPortal() {
        portal.close()
        updates.deleteRecursively()
        // FileProvider keeps each authority's roots in a static cache that would outlive this test's folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun shot(name: String) {
        rule.waitForIdle()
        // With the shots property unset, the path is null.
        screenshotWindows(System.getProperty("shots")?.let { "$it/$name.png" })
    }

    // The update the stand-in serves: an APK of [version] built by aapt, 3 MB so that its download can be paused, and its changelog
    private fun serve(version: String, vararg changes: String) {
        // The source tree for aapt: a manifest carrying the version name and an assets folder
        // holding the payload.
        val dir = File(updates, "src")
        File(dir, "assets").mkdirs()
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="uz.hyperteo.local.ar" android:versionName="$version"/>"""
        )
        // 3 shl 20 = 3,145,728 bytes from a fixed seed, so every run serves identical bytes.
        File(dir, "assets/payload").writeBytes(Random(1).nextBytes(3 shl 20))
        // Packages against framework resources at a fixed path on this machine. It inherits IO so
        // that aapt's messages show in the test output.
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml", "-A", "$dir/assets",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path).inheritIO().start()
        // A non-zero exit means no APK was built.
        assertEquals(0, aapt.waitFor())
        File(updates, "changelog.txt").writeText(changes.joinToString("\n"))
    }

    private fun openSettings(): ActivityScenario<MainActivityLocal> = rule.startOnMain().also {
        rule.onNodeWithText(text(R.string.profile)).performClick()
        rule.onNodeWithText(text(R.string.settings)).performClick()
        rule.waitForText(text(R.string.store_settings_desc))
        // The web module cards arrive from the portal above the update card; a tap before they land would miss it
        rule.waitForText("FAQ")
    }

    /**
     * Scrolls to the update card before tapping, since it lies below the module cards.
     */
    private fun checkForUpdate() = rule.onNodeWithText("Проверить обновления").performScrollTo().performClick()

    /**
     * Holds -1 whenever the state is not Downloading, so a check for >= 0 waits until a download
     * is running.
     */
    private val downloaded get() = (UpdateManager.downloadState.value as? DownloadState.Downloading)?.downloadedBytes ?: -1L

    @Test
    fun olderVersionGetsTheUpdateWithNotesAndItsDownloadResumesAfterAPause() {
        serve("5.2.0", "Tezroq qidiruv", "Qarzdorlar guruhlangan")
        // Robolectric lets the app request package installs, so the finished APK can be handed to
        // the installer.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // The check at start prompts on MAIN
        rule.startOnMain().use {
            rule.waitForText(text(R.string.new_version_available, "5.2.0"))
            rule.onNodeWithText("• Qarzdorlar guruhlangan").assertExists()
            shot("update_available")
            rule.onNodeWithText(text(R.string.update_now)).performClick()
            // 1,200,000 bytes is past the first MiB (1,048,576), so at least one whole megabyte is
            // kept when the download stops.
            idleUntil { downloaded > 1_200_000 }
            rule.onNodeWithText(text(R.string.stop)).performClick()
            assertTrue(UpdateManager.downloadState.value is DownloadState.Paused)
            shot("download_paused")
            rule.onNodeWithText(text(R.string.continue_btn)).performClick()
            // Resumed from the last megabyte kept, not from the start
            idleUntil { downloaded >= 0 }
            // The first progress after continuing is at least 1 MiB. For example, a download
            // paused at 1.2 MB restarts at or above 1,048,576.
            assertTrue(downloaded >= 1 shl 20)
            idleUntil { UpdateManager.downloadState.value == DownloadState.Completed }
            // The finished file under external files is byte-for-byte the served APK.
            assertArrayEquals(apk.readBytes(), File(context.getExternalFilesDir(null), "update.apk").readBytes())
            // Drains Robolectric's started-activity queue and keeps the newest entry, the install
            // intent.
            val install = generateSequence { shadowOf(context as Application).nextStartedActivity }.last()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The APK is shared through the app's FileProvider, whose cached roots stopPortal
            // resets.
            assertEquals("uz.hyperteo.local.ar.fileprovider", install.data!!.authority)
        }
    }

    @Test
    fun aResumeThatTheServerAnswersWithTheWholeFileKeepsOneCopy() {
        serve("5.2.0")
        // a download stopped after its first megabyte, resumed from a server that ignores Range
        val dir = context.getExternalFilesDir(null)
        // A partial file holding the first 1 MiB, plus a progress record saying 1 MiB of the total
        // is already down.
        File(dir, "update_temp.apk").writeBytes(apk.readBytes().copyOf(1 shl 20))
        File(dir, "download_progress.json").writeText(
            JSONObject(mapOf("downloaded_bytes" to (1 shl 20), "total_bytes" to apk.length(), "timestamp" to System.currentTimeMillis())).toString()
        )
        // Port 0 takes any free port. The handler always answers 200 with the whole APK.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { it.sendResponseHeaders(200, apk.length()); it.responseBody.use { out -> out.write(apk.readBytes()) } }
            start()
        }
        try {
            val url = "http://127.0.0.1:${server.address.port}/app.apk"
            // Calls the repository directly with a no-op progress callback. The result must be the
            // APK once, not the kept megabyte followed by the whole file.
            val file = runBlocking { UpdateRepository(context).downloadUpdate(url) { _, _, _ -> } }.getOrThrow()
            assertArrayEquals(apk.readBytes(), file.readBytes())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun updateDownloadedBeforeGoesToTheInstallerAtStart() {
        serve("5.2.0")
        // A finished update left over from before.
        apk.copyTo(File(context.getExternalFilesDir(null), "update.apk"))
        rule.startOnMain().use {
            // The install intent fires at start without any tap.
            val install = generateSequence { shadowOf(context as Application).nextStartedActivity }.last()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
        }
    }

    @Test
    fun currentVersionGetsNoUpdateAndAStoppedPortalAnError() {
        // Serves the same version as the app, so no update is offered.
        serve("5.1.8")
        openSettings().use {
            checkForUpdate()
            rule.waitForText(text(R.string.latest_version_message))
            rule.onNodeWithText(text(R.string.ok)).performClick()
            // With the portal stopped, the check cannot reach it and fails.
            portal.stop()
            checkForUpdate()
            rule.waitForText(text(R.string.update_check_failed))
        }
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }

    @Test
    fun webPageOpensWithItsTitleShowsTheOfflinePageWhenItFailsAndGoesBackToMain() {
        openSettings().use { scenario ->
            rule.onNodeWithText("FAQ").performScrollTo().performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText(text(R.string.store_settings_desc)).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("FAQ").assertExists()
            lateinit var web: WebView
            scenario.onActivity { web = it.window.decorView.findWebView()!! }
            // The WebView loaded the FAQ page from the portal.
            assertEquals("${portal.base}web/faq.php", shadowOf(web).lastLoadedUrl)
            // Finishing a page makes the app save an offline copy in offline_page.html, which is
            // polled for below.
            shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
            idleUntil { File(context.filesDir, "offline_page.html").exists() }
            @Suppress("DEPRECATION")
            shadowOf(web).webViewClient.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", null)
            assertEquals(File("stubs/offline.html").readText(), shadowOf(web).lastLoadDataWithBaseURL.data)
            rule.onNodeWithContentDescription(text(R.string.back)).performClick()
            // Back from the web page returns to the main screen.
            rule.waitForText(text(R.string.expected_income))
        }
    }

    @Test
    fun webModulesMovedSinceLastWeekArePrompted() {
        // The preferences file where the module check keeps its cache and its last check time.
        val prefs = context.getSharedPreferences("webapp_updates", Context.MODE_PRIVATE)
        // Last week, under the code's own host: the first check only records the modules
        System.clearProperty("portal.base")
        // Waits until the cached modules data holds the code's own host.
        rule.startOnMain().use { idleUntil { prefs.getString("cached_modules_data", "")!!.contains("app.portal.example") } }
        // Moves the last check back 8 days (691,200,000 ms), past a week, so the next start checks
        // again.
        prefs.edit().putLong("last_update_check", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        // The next start sees the modules under the portal's host, which counts as a change.
        System.setProperty("portal.base", portal.base)
        rule.startOnMain().use {
            rule.waitForText(text(R.string.webapp_update_title))
            shot("webapp_update")
            rule.onNodeWithText(text(R.string.ok)).performClick()
            // After OK, the cache holds the portal's host and port.
            assertTrue(prefs.getString("cached_modules_data", "")!!.contains("127.0.0.1:${portal.port}"))
        }
    }
}
