/*
 * Shows a URL in a WebView under a top bar whose arrow, like the system back key, calls onBack.
 * The page is tied to the application's offlinePageManager. Every finished load launches a refresh
 * of the stored offline page in the composition's coroutine scope. A failed main-page load is
 * replaced with that stored HTML when one exists.
 */
package uz.hyperteo.local.ar.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R

/**
 * A web page inside the app, with its title in the top bar; back leaves it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewScreen(title: String, url: String, onBack: () -> Unit) {
    // System back is taken for the whole screen, so it always leaves the screen instead of
    // stepping back through the WebView's history.
    BackHandler(onBack = onBack)
    // The cast requires the application object to be a MyMarketApplication, or it throws
    // ClassCastException.
    val offlinePages = (LocalContext.current.applicationContext as MyMarketApplication).offlinePageManager
    // Coroutines from this scope are cancelled when the screen leaves composition, including any
    // refresh still running.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            )
        }
    ) { padding ->
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(padding),
            factory = { ctx ->
                WebView(ctx).apply {
                    // The settings are applied in the factory, which runs once per view instance.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        // A page loaded, so the portal is reachable: its offline page is kept for the next time one does not
                        override fun onPageFinished(view: WebView, url: String?) {
                            // The callback only launches the refresh, so the WebView callback
                            // itself does not wait for it.
                            scope.launch { offlinePages.refresh() }
                        }

                        // This form is called for the page itself, not its parts: the offline page takes its place
                        @Suppress("OVERRIDE_DEPRECATION")
                        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                            // With no stored offline page nothing is loaded and the WebView keeps
                            // its own error page; with a null base URL, relative links in the
                            // offline HTML do not resolve against the site.
                            offlinePages.offlinePage()?.let { view.loadDataWithBaseURL(null, it, "text/html", "utf-8", null) }
                        }
                    }
                    // The URL is loaded only in the factory, so a changed url on recomposition
                    // does not reload the view.
                    loadUrl(url)
                }
            }
        )
    }
}
