package uz.hyperteo.local.ar.data.remote

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The offline web page shown when a web module cannot load: the portal's page
 * (AppLinks.offlinePage), kept in the app's files from the last time it could be fetched.
 */
class OfflinePageManager(private val context: Context) {
    private val page = File(context.filesDir, "offline_page.html")

    /** Fetches the page again; when the portal cannot be reached the kept copy stays. */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(DynamicModuleManager().fetchAppLinks().offlinePage).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val html = connection.inputStream.bufferedReader().use { it.readText() }
            page.writeText(html)
        }
    }

    /** The kept page, or null before it was first fetched. */
    fun offlinePage(): String? = page.takeIf { it.exists() }?.readText()
}
