/*
 * Shows the settings screen and the bottom sheets and dialogs it opens. SettingsScreen keeps one
 * boolean state per sheet and hands those states to the screen body, whose cards set them to true.
 * Each true flag draws its sheet after the Scaffold, and the sheet's dismiss callback sets the
 * flag back to false. The sheets read and write AppPreferences, ThemeManager, LocaleManager and
 * the sales view model through coroutines launched from their own scopes. The transfer sheet calls
 * the transfer API directly.
 */
package uz.hyperteo.local.ar.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.SyncAlt
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.currencies
import uz.hyperteo.local.ar.data.remote.DynamicModule
import uz.hyperteo.local.ar.data.remote.DynamicModuleManager
import uz.hyperteo.local.ar.data.remote.RetrofitClient
import uz.hyperteo.local.ar.data.remote.TransferGenerateRequest
import uz.hyperteo.local.ar.storeTypes
import uz.hyperteo.local.ar.ui.theme.ThemeManager
import uz.hyperteo.local.ar.ui.theme.ThemeMode
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.LocaleManager
import uz.hyperteo.local.ar.utils.UpdateCheckResult
import uz.hyperteo.local.ar.utils.formatForInput

/**
 * PROFILE's settings: the category cards open the store, appearance, language, printer and
 * data transfer sheets; the web-module, update, bug report and app info cards come from the body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SalesViewModelLocal,
    appPreferences: AppPreferences,
    onNavigateToBugReport: () -> Unit,
    onNavigateToAppInfo: () -> Unit,
    onNavigateToWebView: (String, String) -> Unit,
    onBack: () -> Unit
) {
    // Each flag is remembered for this composition, so an open sheet survives recomposition but
    // not leaving the screen.
    val context = LocalContext.current
    val showStoreSettingsSheet = remember { mutableStateOf(false) }
    val showCategoriesSheet = remember { mutableStateOf(false) }
    val showAppearanceSheet = remember { mutableStateOf(false) }
    val showLanguageSheet = remember { mutableStateOf(false) }
    val showTransferSheet = remember { mutableStateOf(false) }
    val showPrinterSheet = remember { mutableStateOf(false) }
    // The update check state is shared with the body. The dialog below needs a non-null result and
    // showUpdateSheet set to true.
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val updateCheckResult = remember { mutableStateOf<UpdateCheckResult?>(null) }
    val showUpdateSheet = remember { mutableStateOf(false) }
    // The list is rebuilt on every recomposition. The language card's description calls getValue,
    // so the saved locale must be a key of languageNames; a missing key throws
    // NoSuchElementException.
    val categories = listOf(
        SettingsCategory("store_settings", Icons.Default.Store, stringResource(R.string.store_settings), stringResource(R.string.store_settings_desc), Color(0xFF1565C0)),
        SettingsCategory("appearance", Icons.Default.Palette, stringResource(R.string.appearance), stringResource(R.string.appearance_desc), Color(0xFF6750A4)),
        SettingsCategory("language", Icons.Default.Translate, stringResource(R.string.language), LocaleManager.languageNames.getValue(LocaleManager.getSavedLocale(context)), Color(0xFF00796B)),
        SettingsCategory("printer", Icons.Default.Print, stringResource(R.string.printer), stringResource(R.string.printer_desc), Color(0xFF5D4037)),
        SettingsCategory("transfer", Icons.Default.SyncAlt, stringResource(R.string.file_transfer_title), stringResource(R.string.file_transfer_desc), Color(0xFF00838F))
    )
    // TopBarBackButton and SettingsScreenBody return composable lambdas, which are invoked here;
    // the body's lambda receives the Scaffold's content padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings)) },
                navigationIcon = { TopBarBackButton(onBack)() }
            )
        }
    ) { padding ->
        SettingsScreenBody(
            categories, context, onNavigateToBugReport, onNavigateToAppInfo, showStoreSettingsSheet, showCategoriesSheet,
            showAppearanceSheet, showLanguageSheet, showTransferSheet, showPrinterSheet, onNavigateToWebView,
            isCheckingUpdate, updateCheckResult, showUpdateSheet
        )(padding)
    }
    // Sheets are drawn after the Scaffold, so they sit above it. Each dismiss lambda clears its
    // own flag, and the sheet disappears on the next composition.
    if (showStoreSettingsSheet.value) StoreSettingsSheet(viewModel, appPreferences) { showStoreSettingsSheet.value = false }
    if (showAppearanceSheet.value) AppearanceSheet { showAppearanceSheet.value = false }
    if (showLanguageSheet.value) LanguageSheet { showLanguageSheet.value = false }
    if (showPrinterSheet.value) PrinterSheet(appPreferences) { showPrinterSheet.value = false }
    if (showTransferSheet.value) TransferSheet(viewModel) { showTransferSheet.value = false }
    // Download and dismiss only hide the dialog. The result stays stored, so setting
    // showUpdateSheet again shows the same result without a new check.
    updateCheckResult.value?.takeIf { showUpdateSheet.value }?.let {
        UpdateDialog(it, onDownload = { showUpdateSheet.value = false }, onDismiss = { showUpdateSheet.value = false })
    }
}

// A settings card's content: the icon in the category's colour, the title and the description
internal fun SettingsCategoryCardContent(cat: SettingsCategory): @Composable ColumnScope.() -> Unit = {
    ListItem(
        headlineContent = { Text(cat.title) },
        supportingContent = { Text(cat.description) },
        leadingContent = { Icon(cat.icon, contentDescription = null, tint = cat.color) }
    )
}

// Fills the web-module cards while web apps are shown in the appearance settings
internal class SettingsWebModulesLoader(
    private val dynamicModules: MutableState<List<DynamicModule>>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    /**
     * The modules are fetched once, then collect runs for as long as the showWebApps flow is
     * active, so this call returns only when the scope is cancelled. Each toggle switches
     * dynamicModules between the fetched list and an empty list without fetching again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val modules = DynamicModuleManager().fetchDynamicModules()
        ThemeManager(context).showWebApps.collect { shown -> dynamicModules.value = if (shown) modules else emptyList() }
    }
}

// A web-module card's headline: its title, then its badge when it has one
internal fun SettingsWebModuleHeadline(module: DynamicModule): @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(module.title)
        // The badge Text is composed only when badgeText is non-null; otherwise the row holds the
        // title alone.
        module.badgeText?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium) }
    }
}

/**
 * Edits the store record and the preferences for exchange rates, minimum stock and work hours. The
 * exchange-rate mode and the work-hours switch are written as soon as they are toggled. The text
 * fields, chips, currency and times stay local until Save launches StoreSettingsSave with all of
 * them.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun StoreSettingsSheet(viewModel: SalesViewModelLocal, appPreferences: AppPreferences, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // storeInfo is null until the view model's flow first emits.
    val storeInfo by viewModel.storeInfo.collectAsState(initial = null)
    // Keying on storeInfo resets each local copy whenever a new record arrives, which replaces any
    // unsaved edits. A null record gives empty strings, "grocery" and "UZS".
    val storeName = remember(storeInfo) { mutableStateOf(storeInfo?.storeName.orEmpty()) }
    val storeLocation = remember(storeInfo) { mutableStateOf(storeInfo?.location.orEmpty()) }
    val storeType = remember(storeInfo) { mutableStateOf(storeInfo?.storeType ?: "grocery") }
    val currency = remember(storeInfo) { mutableStateOf(storeInfo?.currency ?: "UZS") }
    // These three are kept as State objects rather than delegated values because StoreSettingsSave
    // receives them as they are.
    val exchangeRateMode = appPreferences.exchangeRateMode.collectAsState(initial = "auto")
    val exchangeRateUsd = appPreferences.exchangeRateUsd.collectAsState(initial = 12500.0)
    val exchangeRateRub = appPreferences.exchangeRateRub.collectAsState(initial = 140.0)
    val defaultMinStock by appPreferences.defaultMinStock.collectAsState(initial = 0.0)
    val workHoursEnabled by appPreferences.workHoursEnabled.collectAsState(initial = false)
    // The values are minutes since midnight. 540 shows as 09:00 (540 / 60 = 9, 540 % 60 = 0), and
    // 1020 shows as 17:00.
    val workStart by appPreferences.workStartMinutes.collectAsState(initial = 540)
    val workEnd by appPreferences.workEndMinutes.collectAsState(initial = 1020)
    // The text copies are keyed by the stored number, so each new stored value is formatted again
    // with formatForInput and replaces what was typed.
    val localMinStock = remember(defaultMinStock) { mutableStateOf(formatForInput(defaultMinStock)) }
    val localUsd = remember(exchangeRateUsd.value) { mutableStateOf(formatForInput(exchangeRateUsd.value)) }
    val localRub = remember(exchangeRateRub.value) { mutableStateOf(formatForInput(exchangeRateRub.value)) }
    // TimeButton writes these copies only; the stored times change only through the save block.
    val localWorkStart = remember(workStart) { mutableStateOf(workStart) }
    val localWorkEnd = remember(workEnd) { mutableStateOf(workEnd) }
    val isSaving = remember { mutableStateOf(false) }
    val showSaveDialog = remember { mutableStateOf(false) }
    val showCurrencyWarningDialog = remember { mutableStateOf(false) }
    // pendingConvertCurrency holds the picked code while the confirmation dialog is open;
    // currency.value keeps the old code until the dialog is confirmed.
    val pendingConvertCurrency = remember { mutableStateOf<String?>(null) }

    // skipPartiallyExpanded opens the long form fully instead of at half height.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.store_settings), style = MaterialTheme.typography.titleLarge)
            SettingsField(stringResource(R.string.store_name), storeName, KeyboardType.Text)
            SettingsField(stringResource(R.string.store_location), storeLocation, KeyboardType.Text)
            Text(stringResource(R.string.select_store_type), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // storeTypes pairs a stored value with a string resource. A chip is selected by
                // comparing values, so a stored type that is not in the list selects no chip.
                storeTypes.forEach { (value, label) ->
                    FilterChip(selected = storeType.value == value, onClick = { storeType.value = value }, label = { Text(stringResource(label)) })
                }
            }
            // Another currency than the stored one converts every price on save, so it is confirmed first
            ModernSelectField(stringResource(R.string.currency), currencies, currency.value) { picked ->
                if (picked != storeInfo?.currency) {
                    pendingConvertCurrency.value = picked
                    showCurrencyWarningDialog.value = true
                } else {
                    currency.value = picked
                }
            }
            // The default Decimal keyboard is used; the text is stored as typed and parsed only by
            // the save block.
            SettingsField(stringResource(R.string.global_min_stock), localMinStock)
            // The switch is on only when the mode equals "auto". ExchangeRateModeUpdate receives
            // the new switch value and is launched at once, not on save.
            SwitchRow(stringResource(R.string.exchange_rate_auto), stringResource(R.string.exchange_rate_title), exchangeRateMode.value == "auto") {
                scope.launch(block = ExchangeRateModeUpdate(appPreferences, it))
            }
            // The manual rate fields appear only for the exact value "manual".
            if (exchangeRateMode.value == "manual") {
                SettingsField(stringResource(R.string.usd_rate_label), localUsd)
                SettingsField(stringResource(R.string.rub_rate_label), localRub)
            }
            SwitchRow(stringResource(R.string.work_hours_title), stringResource(R.string.work_hours_desc), workHoursEnabled) {
                // This write also happens at once, while the open and close times remain local
                // until save.
                scope.launch { WorkHoursEnabledUpdate(appPreferences, it)() }
            }
            if (workHoursEnabled) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TimeButton(context, stringResource(R.string.work_open_time), localWorkStart)
                    TimeButton(context, stringResource(R.string.work_close_time), localWorkEnd)
                }
            }
            // isSaving is set before the launch, so the button disables immediately and a second
            // tap cannot start another save. The save block is given isSaving and showSaveDialog.
            Button(
                onClick = {
                    isSaving.value = true
                    scope.launch(block = StoreSettingsSave(
                        viewModel, storeInfo, appPreferences, storeName, storeLocation, storeType, currency,
                        exchangeRateUsd, exchangeRateRub, localMinStock, exchangeRateMode, localUsd, localRub,
                        localWorkStart, localWorkEnd, isSaving, showSaveDialog
                    ))
                },
                enabled = !isSaving.value,
                modifier = Modifier.fillMaxWidth()
            ) { StoreSettingsSaveButtonContent(isSaving)(this) }
        }
    }
    // The message shows the current and the pending currency. Dismissing clears the pending code
    // and leaves currency unchanged.
    if (showCurrencyWarningDialog.value) {
        AlertDialog(
            onDismissRequest = { showCurrencyWarningDialog.value = false; pendingConvertCurrency.value = null },
            title = { Text(stringResource(R.string.currency_convert_title)) },
            text = { Text(stringResource(R.string.currency_convert_message, currency.value, pendingConvertCurrency.value.orEmpty())) },
            confirmButton = { StoreSettingsConvertButton(showCurrencyWarningDialog, pendingConvertCurrency, currency)() },
            dismissButton = { StoreSettingsConvertCancelButton(showCurrencyWarningDialog, pendingConvertCurrency)() }
        )
    }
    // Closing this dialog in either way also calls onDismiss, which closes the whole sheet.
    if (showSaveDialog.value) {
        AlertDialog(
            onDismissRequest = { showSaveDialog.value = false; onDismiss() },
            text = { Text(stringResource(R.string.store_info_saved)) },
            confirmButton = { StoreSettingsSavedCloseButton(onDismiss, showSaveDialog)() }
        )
    }
}

@Composable
private fun SettingsField(label: String, state: MutableState<String>, keyboardType: KeyboardType = KeyboardType.Decimal) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

// Minutes since midnight, shown as HH:mm and picked in the platform's time dialog
@Composable
private fun TimeButton(context: Context, label: String, minutes: MutableState<Int>) {
    // The platform dialog opens at the stored hours and minutes in 24-hour mode. For example,
    // picking 13:45 stores 13 * 60 + 45 = 825.
    OutlinedButton(onClick = {
        TimePickerDialog(context, { _, h, m -> minutes.value = h * 60 + m }, minutes.value / 60, minutes.value % 60, true).show()
    }) {
        // 825 is shown as 825 / 60 = 13 and 825 % 60 = 45, zero-padded to "13:45".
        Text("$label: %02d:%02d".format(minutes.value / 60, minutes.value % 60))
    }
}

@Composable
private fun SwitchRow(title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(description) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onCheckedChange) }
    )
}

/**
 * The first element of each pair is the key stored by ThemeManager; the list order is the chip
 * order.
 */
private val palettes = listOf(
    "violet" to R.string.color_violet, "blue" to R.string.color_blue, "green" to R.string.color_green,
    "pink" to R.string.color_pink, "red" to R.string.color_red, "teal" to R.string.color_teal, "yellow" to R.string.color_yellow
)
/**
 * The chips for system, light and dark mode, each paired with its label.
 */
private val themeModes = listOf(ThemeMode.SYSTEM to R.string.theme_system, ThemeMode.LIGHT to R.string.theme_light, ThemeMode.DARK to R.string.theme_dark)
// "uzbek" groups with spaces and a decimal comma; any other value with commas and a point
private val numberFormats = listOf("uzbek" to "1 234 567,5", "LATIN" to "1,234,567.5")

// Written through ThemeManager; the activity reads the same store, so each choice shows at once
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun AppearanceSheet(onDismiss: () -> Unit) {
    // Every chip and switch launches a ThemeManager write. The selection moves only when the
    // matching flow emits the new value, not on the click itself.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The manager is remembered so recomposition does not make a new one and restart every
    // collected flow.
    val themeManager = remember { ThemeManager(context) }
    // The initial values are shown until each stored value first emits.
    val themeMode by themeManager.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
    val storedPalette by themeManager.colorPalette.collectAsState(initial = "violet")
    // A stored name that is no palette shows as violet, as MyMarketTheme draws it
    val palette = storedPalette.takeIf { name -> palettes.any { it.first == name } } ?: "violet"
    val dynamicColor by themeManager.dynamicColorEnabled.collectAsState(initial = true)
    val numberFormat by themeManager.numberFormat.collectAsState(initial = "uzbek")
    val showWebApps by themeManager.showWebApps.collectAsState(initial = true)
    // This sheet, unlike the store sheet, may open partially expanded.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(stringResource(R.string.appearance), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.theme), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                themeModes.forEach { (mode, label) ->
                    FilterChip(selected = themeMode == mode, onClick = { scope.launch { themeManager.setThemeMode(mode) } }, label = { Text(stringResource(label)) })
                }
            }
            SwitchRow(stringResource(R.string.material_you_colors), stringResource(R.string.material_you_colors_desc), dynamicColor) {
                scope.launch { themeManager.setDynamicColorEnabled(it) }
            }
            Text(stringResource(R.string.color_palette), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                palettes.forEach { (key, label) ->
                    FilterChip(selected = palette == key, onClick = { scope.launch { themeManager.setColorPalette(key) } }, label = { Text(stringResource(label)) })
                }
            }
            Text(stringResource(R.string.number_format), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                numberFormats.forEach { (key, sample) ->
                    FilterChip(selected = numberFormat == key, onClick = { scope.launch { themeManager.setNumberFormat(key) } }, label = { Text(sample) })
                }
            }
            // The switch reads as "hide", so its state is the inverse of showWebApps. Turning it
            // on gives it = true and writes false, which empties the module list in
            // SettingsWebModulesLoader.
            SwitchRow(stringResource(R.string.hide_webapps), stringResource(R.string.hide_webapps_desc), !showWebApps) {
                scope.launch { themeManager.setShowWebApps(!it) }
            }
        }
    }
}

// The chosen language is stored, then the activity is made again in it
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LanguageSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The saved locale is read on each composition and is not observed, which is enough because a
    // change recreates the activity.
    val current = LocaleManager.getSavedLocale(context)
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 16.dp)) {
            Text(stringResource(R.string.language), style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
            LocaleManager.supportedLanguages.forEach { lang ->
                ListItem(
                    headlineContent = { Text(LocaleManager.languageNames.getValue(lang)) },
                    leadingContent = { RadioButton(selected = lang == current, onClick = null) },
                    modifier = Modifier.clickable {
                        // The sheet is closed first. Choosing the language already in use does
                        // nothing more.
                        onDismiss()
                        if (lang != current) {
                            // The locale is saved before recreate, so the new activity reads the
                            // new language.
                            LocaleManager.saveLocale(context, lang)
                            (context as Activity).recreate()
                        }
                    }
                )
            }
        }
    }
}

// The paired Bluetooth devices; a tap makes one the receipt printer
@SuppressLint("MissingPermission")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PrinterSheet(appPreferences: AppPreferences, onDismiss: () -> Unit) {
    // Lists the device's bonded Bluetooth devices, and a tap stores the address of the chosen one
    // as the receipt printer.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The initial empty address marks no device until the stored address emits.
    val printerAddress by appPreferences.printerAddress.collectAsState(initial = "")
    // Before Android 12 (API level S), reading bonded devices needs no runtime permission; from S
    // onward, BLUETOOTH_CONNECT must be granted.
    var canConnect by remember {
        mutableStateOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
    }
    // The launcher's result replaces canConnect, so a denial leaves the list empty and the grant
    // button visible.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { canConnect = it }
    // The device list is read again only when canConnect changes, not while the sheet stays open.
    // A missing manager or adapter gives an empty list.
    val devices = remember(canConnect) {
        if (canConnect) context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices.orEmpty().toList() else emptyList()
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.printer), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.available_printers), style = MaterialTheme.typography.titleSmall)
            // The empty text also shows when the permission is missing, together with the grant
            // button.
            if (devices.isEmpty()) Text(stringResource(R.string.no_printers_found))
            if (!canConnect) {
                Button(onClick = { permissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT) }) {
                    Text(stringResource(R.string.grant_permission))
                }
            }
            // A device with no name is listed by its address. The check mark follows the stored
            // address once the write emits.
            devices.forEach { device ->
                ListItem(
                    headlineContent = { Text(device.name ?: device.address) },
                    supportingContent = { Text(device.address) },
                    trailingContent = { if (device.address == printerAddress) Icon(Icons.Default.Check, stringResource(R.string.connected_printer)) },
                    modifier = Modifier.clickable { scope.launch { appPreferences.setPrinterAddress(device.address) } }
                )
            }
        }
    }
}

// Moving all data to another device: a key made for the phone number, the upload under it, and a key's status
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TransferSheet(viewModel: SalesViewModelLocal, onDismiss: () -> Unit) {
    // Every state here is local to the sheet, so closing it loses the key, the messages and the
    // status.
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val generatedKey = remember { mutableStateOf<String?>(null) }
    val isGenerating = remember { mutableStateOf(false) }
    val isUploading = remember { mutableStateOf(false) }
    val isChecking = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val statusKey = remember { mutableStateOf("") }
    val transferStatus = remember { mutableStateOf<String?>(null) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.file_transfer_title), style = MaterialTheme.typography.titleLarge)
            SettingsField(stringResource(R.string.phone), phone, KeyboardType.Phone)
            Button(
                onClick = {
                    scope.launch {
                        // The flag is set and old messages are cleared before the request, so only
                        // this attempt's result is shown.
                        isGenerating.value = true
                        error.value = null
                        message.value = null
                        try {
                            // The phone number is trimmed; the button already requires it to be
                            // non-blank.
                            val response = RetrofitClient.transferApi.generate(TransferGenerateRequest(phone.value.trim()))
                            val key = response.body()?.data?.transferKey
                            // Success needs all three: an HTTP success code, success == true in
                            // the body, and a non-null key. Any other case falls through to the
                            // error branch.
                            if (response.isSuccessful && response.body()?.success == true && key != null) {
                                generatedKey.value = key
                                // The new key is copied into the status field, so its status can
                                // be checked without retyping it.
                                statusKey.value = key
                                transferStatus.value = response.body()?.data?.status
                                message.value = response.body()?.message
                            } else {
                                // The server's message is shown when present; otherwise the HTTP
                                // code is shown, for example 500.
                                error.value = response.body()?.message ?: "Kalit olinmadi (${response.code()})"
                            }
                        } catch (e: Exception) {
                            // Any exception from the call, such as a network or parsing failure,
                            // becomes the error text.
                            error.value = "Tarmoq xatosi: ${e.message}"
                        } finally {
                            // finally re-enables the button after success, failure or an
                            // exception.
                            isGenerating.value = false
                        }
                    }
                },
                enabled = !isGenerating.value && phone.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Kalit olish") }
            // The card is shown only after a key has been generated in this sheet.
            // TransferSheetColumn receives the shared scope and message states to run the upload.
            generatedKey.value?.let { key ->
                ElevatedCard(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                ) {
                    TransferSheetColumn(key, scope, viewModel, isUploading, error, message, transferStatus)(this)
                }
            }
            // The field can be edited, so the status of any key can be checked, not only the one
            // generated here.
            SettingsField("Kalit", statusKey, KeyboardType.Text)
            // The button stays disabled while a check runs and while the key field is blank.
            OutlinedButton(
                onClick = { scope.launch(block = TransferSheetStatusCheck(isChecking, error, message, statusKey, transferStatus)) },
                enabled = !isChecking.value && statusKey.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { TransferSheetStatusButtonContent(isChecking)(this) }
            // Error and message are separate states, so both can show at once if neither was
            // cleared.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        }
    }
}
