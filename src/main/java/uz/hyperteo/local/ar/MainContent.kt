package uz.hyperteo.local.ar

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import uz.hyperteo.local.ar.MainActivityLocal.Screen
import uz.hyperteo.local.ar.data.remote.DynamicModuleManager
import uz.hyperteo.local.ar.ui.DownloadProgressCard
import uz.hyperteo.local.ar.ui.IntroPage
import uz.hyperteo.local.ar.ui.MainScreenLocal
import uz.hyperteo.local.ar.ui.TermsSection
import uz.hyperteo.local.ar.ui.UpdateDialog
import uz.hyperteo.local.ar.ui.WebViewScreen
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.DownloadState
import uz.hyperteo.local.ar.utils.UpdateCheckResult
import uz.hyperteo.local.ar.utils.WebappUpdateManager

// The first step of the start flow that is not done yet, read from the stored values.
private suspend fun firstOpenStep(prefs: AppPreferences): Screen = when {
    !prefs.introShown.first() -> Screen.INTRO
    prefs.shopName.first().isBlank() -> Screen.SHOP_SETUP
    !prefs.termsAccepted.first() -> Screen.TERMS
    else -> Screen.MAIN
}

/**
 * The app's screens: the first-run flow (intro, shop setup, terms), then the main screen and
 * the in-app web page.
 */
@Composable
fun MainContent(
    context: MainActivityLocal,
    appPreferences: AppPreferences,
    termsAccepted: Boolean,
    shopName: String,
    shopAddress: String,
    introShown: Boolean,
    webappUpdateManager: WebappUpdateManager,
    scope: CoroutineScope,
    showDownloadProgress: Boolean,
    isActiveDownload: Boolean,
    showBackgroundDownloadToast: Boolean,
    onShowBackgroundDownloadToast: (Boolean) -> Unit,
    updateDismissed: Boolean,
    onSetUpdateDismissed: (Boolean) -> Unit,
    updateCheckResult: UpdateCheckResult?,
    onSetCheckingUpdate: (Boolean) -> Unit,
    checkingUpdate: Boolean,
    numberFormat: String,
    downloadState: DownloadState
) {
    var screen by rememberSaveable { mutableStateOf(Screen.SPLASH) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when (screen) {
            Screen.SPLASH -> SplashScreen(onFinished = {
                delay(1500)
                screen = firstOpenStep(appPreferences)
            })
            Screen.INTRO -> IntroScreen(onDone = {
                scope.launch {
                    appPreferences.setIntroShown(true)
                    screen = firstOpenStep(appPreferences)
                }
            })
            Screen.SHOP_SETUP -> ShopSetupScreen(shopName, shopAddress, onSave = { name, address, type, currency ->
                // Store type and currency go where SalesViewModelLocal reads them
                context.getSharedPreferences("store_prefs", Context.MODE_PRIVATE).edit()
                    .putString("store_type", type).putString("currency", currency).apply()
                scope.launch {
                    appPreferences.setShopName(name)
                    appPreferences.setShopAddress(address)
                    screen = firstOpenStep(appPreferences)
                }
            })
            Screen.TERMS -> TermsScreen(onAccept = {
                scope.launch {
                    appPreferences.setTermsAccepted(true)
                    screen = firstOpenStep(appPreferences)
                }
            })
            Screen.MAIN -> {
                val app = context.application as MyMarketApplication
                val viewModel: SalesViewModelLocal = viewModel {
                    SalesViewModelLocal(app.repository, app.database.marketDao(), appPreferences, context)
                }
                MainScreenLocal(
                    viewModel = viewModel,
                    numberFormat = numberFormat,
                    onNavigateToWebView = { title, url ->
                        context.webViewTitle = title
                        context.webViewUrl = url
                        screen = Screen.WEBVIEW
                    }
                )
                WebappUpdatePrompt(webappUpdateManager, onSetCheckingUpdate)
                if (updateCheckResult is UpdateCheckResult.UpdateAvailable && !updateDismissed && downloadState is DownloadState.Idle) {
                    UpdateDialog(updateCheckResult, onDownload = {}, onDismiss = { onSetUpdateDismissed(true) })
                }
                Box(Modifier.fillMaxSize()) {
                    if (checkingUpdate) LinearProgressIndicator(Modifier.fillMaxWidth().statusBarsPadding())
                    if (showDownloadProgress) DownloadProgressCard(
                        downloadState,
                        onBackground = {
                            onSetUpdateDismissed(true)
                            onShowBackgroundDownloadToast(true)
                        },
                        // above the bottom bar
                        modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 80.dp)
                    )
                }
                if (showBackgroundDownloadToast) LaunchedEffect(Unit) {
                    Toast.makeText(context, R.string.download_resume_note, Toast.LENGTH_SHORT).show()
                    onShowBackgroundDownloadToast(false)
                }
                if (downloadState is DownloadState.Error) LaunchedEffect(downloadState) {
                    Toast.makeText(context, context.getString(R.string.download_failed_format, downloadState.message), Toast.LENGTH_LONG).show()
                }
            }
            Screen.WEBVIEW -> WebViewScreen(
                title = context.webViewTitle,
                url = context.webViewUrl,
                onBack = { screen = Screen.MAIN }
            )
        }
    }
}

// The web modules and the app's version, as WebappUpdateManager compares them from week to week
private suspend fun webappState(): Pair<String, String> {
    val modules = DynamicModuleManager().fetchDynamicModules().map { JSONObject().put("id", it.id).put("title", it.title).put("url", it.url) }
    val config = JSONObject().put("app_info", JSONObject().put("version", BuildConfig.VERSION_NAME).put("build_number", BuildConfig.VERSION_CODE))
    return JSONObject().put("modules", JSONArray(modules)).toString() to config.toString()
}

/**
 * The weekly web-app check: once a week the web modules and the app's version are compared with
 * those last accepted, and a change is offered to the user; the first check only records them.
 */
@Composable
private fun WebappUpdatePrompt(manager: WebappUpdateManager, onSetCheckingUpdate: (Boolean) -> Unit) {
    var changed by remember { mutableStateOf<Pair<String, String>?>(null) }
    LaunchedEffect(Unit) {
        if (manager.getDaysSinceLastCheck() >= 7) manager.resetWeeklyPrompt()
        if (!manager.shouldPromptUser()) return@LaunchedEffect
        onSetCheckingUpdate(true)
        val (modules, config) = webappState()
        if (manager.checkForUpdates(modules, config).hasUpdate) {
            manager.setPendingUpdate(true)
            changed = modules to config
        } else {
            manager.saveCurrentState(modules, config)
        }
        manager.updateLastCheckTime()
        onSetCheckingUpdate(false)
    }
    val (modules, config) = changed ?: return
    fun answer(accepted: Boolean) {
        if (accepted) manager.saveCurrentState(modules, config)
        manager.setPendingUpdate(!accepted)
        manager.setPromptedThisWeek()
        changed = null
    }
    AlertDialog(
        onDismissRequest = { answer(false) },
        title = { Text(stringResource(R.string.webapp_update_title)) },
        text = { Text(stringResource(R.string.webapp_update_description)) },
        confirmButton = { TextButton(onClick = { answer(true) }) { Text(stringResource(R.string.ok)) } },
        dismissButton = { TextButton(onClick = { answer(false) }) { Text(stringResource(R.string.later)) } }
    )
}

private val splashQuotes = intArrayOf(
    R.string.splash_quote_1, R.string.splash_quote_2, R.string.splash_quote_3, R.string.splash_quote_4,
    R.string.splash_quote_5, R.string.splash_quote_6, R.string.splash_quote_7, R.string.splash_quote_8,
    R.string.splash_quote_9, R.string.splash_quote_10
)

@Composable
private fun SplashScreen(onFinished: suspend () -> Unit) {
    val quote = remember { splashQuotes.random() }
    LaunchedEffect(Unit) { onFinished() }
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(painterResource(R.drawable.ic_app_foreground), contentDescription = null, modifier = Modifier.size(120.dp))
        Spacer(Modifier.height(24.dp))
        Text(stringResource(quote), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(24.dp))
        CircularProgressIndicator()
    }
}

@Composable
private fun IntroScreen(onDone: () -> Unit) {
    val pages = listOf(
        IntroPage(Icons.Default.Storefront, stringResource(R.string.intro_welcome_title), stringResource(R.string.intro_welcome_desc)),
        IntroPage(Icons.Default.PhoneAndroid, stringResource(R.string.intro_local_title), stringResource(R.string.intro_local_desc)),
        IntroPage(Icons.Default.ShoppingCart, stringResource(R.string.intro_trade_title), stringResource(R.string.intro_trade_desc)),
        IntroPage(Icons.Default.AccountBalanceWallet, stringResource(R.string.intro_finance_title), stringResource(R.string.intro_finance_desc))
    )
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(page.icon, contentDescription = null, modifier = Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(24.dp))
            Text(page.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(page.description, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        }
        Text("${index + 1} / ${pages.size}", style = MaterialTheme.typography.labelMedium)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onDone) { Text(stringResource(R.string.skip)) }
            if (index < pages.lastIndex) {
                Button(onClick = { index++ }) { Text(stringResource(R.string.next)) }
            } else {
                Button(onClick = onDone) { Text(stringResource(R.string.lets_start)) }
            }
        }
    }
}

internal val storeTypes = listOf(
    "grocery" to R.string.grocery, "pharmacy" to R.string.pharmacy, "clothing" to R.string.clothing,
    "electronics" to R.string.electronics, "other" to R.string.other
)
internal val currencies = listOf("UZS", "USD", "RUB")

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ShopSetupScreen(
    shopName: String,
    shopAddress: String,
    onSave: (name: String, address: String, storeType: String, currency: String) -> Unit
) {
    var name by rememberSaveable { mutableStateOf(shopName) }
    var address by rememberSaveable { mutableStateOf(shopAddress) }
    var storeType by rememberSaveable { mutableStateOf("grocery") }
    var currency by rememberSaveable { mutableStateOf("UZS") }
    var nameError by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.shop_setup_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.shop_setup_subtitle), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it; nameError = false },
            label = { Text(stringResource(R.string.store_name)) },
            placeholder = { Text(stringResource(R.string.store_name_placeholder)) },
            isError = nameError,
            supportingText = if (nameError) ({ Text(stringResource(R.string.name_required)) }) else null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            label = { Text(stringResource(R.string.store_location)) },
            placeholder = { Text(stringResource(R.string.store_location_placeholder)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Text(stringResource(R.string.select_store_type), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            storeTypes.forEach { (value, label) ->
                FilterChip(selected = storeType == value, onClick = { storeType = value }, label = { Text(stringResource(label)) })
            }
        }
        Text(stringResource(R.string.select_currency), style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            currencies.forEach { value ->
                FilterChip(selected = currency == value, onClick = { currency = value }, label = { Text(value) })
            }
        }
        Button(
            onClick = {
                if (name.isBlank()) nameError = true else onSave(name.trim(), address.trim(), storeType, currency)
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.continue_btn)) }
    }
}

@Composable
private fun TermsScreen(onAccept: () -> Unit) {
    val sections = listOf(
        TermsSection({ Icon(Icons.Default.Info, null) }, stringResource(R.string.terms_section_info_title), stringResource(R.string.terms_section_info_content)),
        TermsSection({ Icon(Icons.Default.Speed, null) }, stringResource(R.string.terms_section_performance_title), stringResource(R.string.terms_section_performance_content)),
        TermsSection({ Icon(Icons.Default.Lock, null) }, stringResource(R.string.privacy_protection), stringResource(R.string.terms_section_privacy_content)),
        TermsSection({ Icon(Icons.Default.Security, null) }, stringResource(R.string.terms_section_security_title), stringResource(R.string.terms_section_security_content))
    )
    var agreed by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.terms_conditions), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.terms_read_before), style = MaterialTheme.typography.bodyMedium)
        sections.forEach { section ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        section.icon()
                        Spacer(Modifier.size(8.dp))
                        Text(section.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(section.content, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        Text(stringResource(R.string.terms_disclaimer), style = MaterialTheme.typography.bodySmall)
        Row(
            modifier = Modifier.fillMaxWidth().toggleable(value = agreed, onValueChange = { agreed = it }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(checked = agreed, onCheckedChange = null)
            Text(stringResource(R.string.i_agree))
        }
        Button(onClick = onAccept, enabled = agreed, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.accept))
        }
    }
}

/**
 * Shown when the app could not start: the error and a button that closes the app.
 */
@Composable
fun CrashScreen(error: String, onDismiss: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.errorContainer) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(error, color = MaterialTheme.colorScheme.onErrorContainer, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.restart_app_recommended), color = MaterialTheme.colorScheme.onErrorContainer, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Button(onClick = onDismiss) { Text(stringResource(R.string.close_app)) }
        }
    }
}
