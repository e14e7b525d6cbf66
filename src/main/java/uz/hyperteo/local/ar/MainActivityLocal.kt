/*
 * Hosts the app's Compose UI. It applies the saved locale to the base context, completes a pending
 * update install, then builds the screen in stages. First it shows a spinner while the theme
 * manager and preferences are created once. If that creation throws, it shows a crash screen
 * instead. Otherwise it collects theme, preference and update state and passes those values, along
 * with setters for remembered state, to MainContent inside MyMarketTheme, so any new emission
 * recomposes the content.
 */
package uz.hyperteo.local.ar

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import java.io.File
import uz.hyperteo.local.ar.ui.theme.MyMarketTheme
import uz.hyperteo.local.ar.ui.theme.ThemeManager
import uz.hyperteo.local.ar.ui.theme.ThemeMode
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.DownloadState
import uz.hyperteo.local.ar.utils.LocaleManager
import uz.hyperteo.local.ar.utils.UpdateCheckResult
import uz.hyperteo.local.ar.utils.UpdateManager
import uz.hyperteo.local.ar.utils.WebappUpdateManager

class MainActivityLocal : ComponentActivity() {
    
    /**
     * Backed by Compose snapshot state, so composables that read these properties recompose
     * whenever they are assigned.
     */
    var webViewTitle by mutableStateOf("")
    var webViewUrl by mutableStateOf("")
    
    // Apply saved locale to context (called before activity creation)
    override fun attachBaseContext(newBase: android.content.Context) {
        // This runs before onCreate, so every resource resolved later uses the saved language,
        // including the init error text.
        super.attachBaseContext(LocaleManager.applyLocale(newBase))
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enable edge-to-edge
        enableEdgeToEdge()
        // Note: Language is already applied via attachBaseContext
        // Complete any pending update install
        UpdateManager.checkPendingInstall(this)
        
        // The pending-install check above runs before any UI is set, once per onCreate, including
        // recreation after a configuration change.
        setContent {
            // Initialization error, shown on a crash screen
            var initError by remember { mutableStateOf<String?>(null) }
            // Both stay null until the effect below assigns them. Remembering them keeps the
            // instances across recompositions.
            var themeManager by remember { mutableStateOf<ThemeManager?>(null) }
            var appPrefs by remember { mutableStateOf<AppPreferences?>(null) }

            // One-time initialization
            LaunchedEffect(Unit) {
                // Keyed on Unit, this effect runs once while the content stays composed, starting
                // after the first frame, which shows the spinner. If ThemeManager throws,
                // AppPreferences is never created.
                try {
                    themeManager = ThemeManager(this@MainActivityLocal)
                    appPrefs = AppPreferences(this@MainActivityLocal)
                } catch (e: Exception) {
                    // A null exception message is still formatted into the string rather than
                    // skipped.
                    initError = getString(R.string.init_error_format, e.message)
                }
            }

            // The error check must come first: after a failure one or both managers stay null, and
            // the loading branch would otherwise spin forever.
            if (initError != null) {
                CrashScreen(error = initError!!, onDismiss = { finish() })
                // Returning ends this pass, so no state below is remembered and no update check
                // starts on the crash screen.
                return@setContent
            }

            if (themeManager == null || appPrefs == null) {
                // Loading until initialization completes
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                return@setContent
            }

            // Delegated state properties cannot be smart-cast after the null check. Copying them
            // into vals gives the rest of the block non-null types.
            val tm = themeManager!!
            val prefs = appPrefs!!
            
            val scope = rememberCoroutineScope()
            // Each initial value stands in until its flow first emits. For example, the theme
            // follows SYSTEM with the "violet" palette for that moment.
            val themeMode by tm.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            val dynamicColor by tm.dynamicColorEnabled.collectAsState(initial = true)
            val colorPalette by tm.colorPalette.collectAsState(initial = "violet")
            // These start false, so before stored values arrive, the terms and intro are treated
            // as not yet seen.
            val termsAccepted by prefs.termsAccepted.collectAsState(initial = false)
            val introShown by prefs.introShown.collectAsState(initial = false)
            val shopName by prefs.shopName.collectAsState(initial = "")
            val shopAddress by prefs.shopAddress.collectAsState(initial = "")
            val numberFormat by prefs.numberFormat.collectAsState(initial = "uzbek")
            
            var updateCheckResult by remember { mutableStateOf<UpdateCheckResult?>(null) }
            // The callback writes into remembered state, which passes the result to MainContent on
            // the next recomposition.
            LaunchedEffect(Unit) { UpdateManager.checkForUpdate(this@MainActivityLocal) { updateCheckResult = it } }
            var updateDismissed by remember { mutableStateOf(false) }
            var showBackgroundDownloadToast by remember { mutableStateOf(false) }
            
            // Auto-update states using UpdateManager
            val downloadState by UpdateManager.downloadState.collectAsState()
            // Paused counts as active. A paused download with updateDismissed false shows
            // progress. After dismissal, isActiveDownload stays true while showDownloadProgress
            // turns false.
            val isActiveDownload = downloadState is DownloadState.Downloading || downloadState is DownloadState.Paused
            val showDownloadProgress = isActiveDownload && !updateDismissed
            var downloadedApkFile by remember { mutableStateOf<File?>(null) }

            // Web app update checking
            val webappUpdateManager = remember { WebappUpdateManager(this@MainActivityLocal) }
            // MainContent sets this through onSetCheckingUpdate and reads it back as
            // checkingUpdate.
            var checkingWebappUpdate by remember { mutableStateOf(false) }
            var webappUpdateResult by remember { mutableStateOf<WebappUpdateManager.UpdateCheckResult?>(null) }

            // Layout direction is fixed to left-to-right whatever locale is applied.
            MyMarketTheme(
                themeMode,
                LayoutDirection.Ltr,
                dynamicColor,
                colorPalette,
            ) {
                // State is hoisted here. MainContent gets plain values and lambdas that write back
                // into this block's remembered state.
                MainContent(
                    context = this@MainActivityLocal,
                    appPreferences = prefs,
                    termsAccepted = termsAccepted,
                    shopName = shopName,
                    shopAddress = shopAddress,
                    introShown = introShown,
                    webappUpdateManager = webappUpdateManager,
                    scope = scope,
                    showDownloadProgress = showDownloadProgress,
                    isActiveDownload = isActiveDownload,
                    showBackgroundDownloadToast = showBackgroundDownloadToast,
                    onShowBackgroundDownloadToast = { showBackgroundDownloadToast = it },
                    updateDismissed = updateDismissed,
                    onSetUpdateDismissed = { updateDismissed = it },
                    updateCheckResult = updateCheckResult,
                    onSetCheckingUpdate = { checkingWebappUpdate = it },
                    checkingUpdate = checkingWebappUpdate,
                    numberFormat = numberFormat,
                    downloadState = downloadState
                )
            }
        }
    }
    
    enum class Screen {
        SPLASH,
        INTRO,
        SHOP_SETUP,
        TERMS,
        MAIN,
        WEBVIEW
    }
}
