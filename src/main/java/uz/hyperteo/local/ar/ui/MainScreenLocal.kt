package uz.hyperteo.local.ar.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material.icons.outlined.People
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.remote.DynamicModuleManager
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions

/**
 * Membership in this list decides whether back is intercepted: any destination outside it goes
 * back to the last tab. The bottom bar builds its items separately in MainBottomNav, so adding a
 * tab means changing both.
 */
private val tabs = listOf(ScreenLocal.HOME, ScreenLocal.PRODUCTS, ScreenLocal.SALES, ScreenLocal.DEBTORS, ScreenLocal.PROFILE)

// Pages reached from the profile menu that are not ScreenLocal destinations
private enum class ProfilePage { STAFF, MESSAGES }

/**
 * The main screen: five tabs in the bottom bar; the other destinations open from PROFILE and
 * back returns to the tab they were opened from.
 */
@Composable
fun MainScreenLocal(
    viewModel: SalesViewModelLocal,
    numberFormat: String,
    onNavigateToWebView: (String, String) -> Unit
) {
    // current is the destination on screen; tab is the last tab picked in the bottom bar and is
    // where back leads from every detour. Both survive configuration changes through
    // rememberSaveable.
    var current by rememberSaveable { mutableStateOf(ScreenLocal.HOME) }
    var tab by rememberSaveable { mutableStateOf(ScreenLocal.HOME) }
    // Null means no profile page is open. STAFF replaces the whole screen, while MESSAGES opens as
    // a sheet over it.
    var page by rememberSaveable { mutableStateOf<ProfilePage?>(null) }

    // This is disabled on a tab with no page open, so back then falls through to the system. An
    // open page closes before current is touched.
    BackHandler(enabled = page != null || current !in tabs) {
        if (page != null) page = null else current = tab
    }

    // This is checked before current, so the staff page covers whatever destination is set
    // underneath and shows it again on close.
    if (page == ProfilePage.STAFF) {
        StaffScreenLocal(viewModel, onBack = { page = null })
        return
    }
    // No onBack is passed here, so leaving analytics relies on the BackHandler above.
    if (current == ScreenLocal.ANALYTICS) {
        AnalyticsScreenLocal(viewModel)
        return
    }
    if (current == ScreenLocal.ARCHIVED) {
        ArchivedProductsScreen(viewModel, numberFormat, onBack = { current = tab })
        return
    }
    if (current == ScreenLocal.CATEGORIES) {
        CategoriesScreen(viewModel, onBack = { current = tab })
        return
    }
    if (current == ScreenLocal.TEMPLATES) {
        ProductTemplatesScreen(viewModel, numberFormat, onBack = { current = tab })
        return
    }
    // Each branch returns, so these destinations draw without the bottom bar.
    when (current) {
        ScreenLocal.SETTINGS -> {
            // Context, scope and title are read during composition because the click callback
            // below cannot call composables.
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val bugReportTitle = stringResource(R.string.report_bug)
            // APP_INFO opened from here goes back to tab, not to settings. The bug report link is
            // fetched on click in a coroutine of this composition, so leaving settings cancels a
            // fetch still running.
            SettingsScreen(
                viewModel = viewModel,
                appPreferences = remember { AppPreferences(context) },
                onNavigateToBugReport = {
                    scope.launch { onNavigateToWebView(bugReportTitle, DynamicModuleManager().fetchAppLinks().bugReport) }
                },
                onNavigateToAppInfo = { current = ScreenLocal.APP_INFO },
                onNavigateToWebView = onNavigateToWebView,
                onBack = { current = tab }
            )
            return
        }
        ScreenLocal.APP_INFO -> return AppInfoScreen(onBack = { current = tab })
        ScreenLocal.BACKUP -> return BackupScreen(onBack = { current = tab })
        ScreenLocal.DATA_MANAGEMENT -> return DataManagementScreen(viewModel, onBack = { current = tab })
        ScreenLocal.RETURNS -> return ReturnsScreen(viewModel, numberFormat, onBack = { current = tab })
        ScreenLocal.PROMOTIONS -> return PromotionsScreen(viewModel, onBack = { current = tab })
        else -> {}
    }

    // Picking a tab sets both current and tab; detours opened from a tab set only current.
    Scaffold(bottomBar = { MainBottomNav(current) { current = it; tab = it } }) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Every non-tab value returns above, so the else branch is never reached with the
            // values listed in screenTitle.
            when (current) {
                ScreenLocal.HOME -> HomeScreenLocal(viewModel, numberFormat)
                ScreenLocal.DEBTORS -> DebtorsScreen(viewModel)
                ScreenLocal.SALES -> SalesScreenLocal(viewModel, numberFormat)
                // PRODUCTS is set only through the bar, which also sets tab, so back from archived
                // goes to PRODUCTS.
                ScreenLocal.PRODUCTS -> ProductScreenLocal(viewModel, numberFormat, onNavigateToArchived = { current = ScreenLocal.ARCHIVED })
                // Likewise tab is PROFILE here, so back from each entry goes to the profile menu.
                ScreenLocal.PROFILE -> ProfileScreenLocal(
                    onNavigate = { current = it },
                    onOpenStaff = { page = ProfilePage.STAFF },
                    onOpenMessages = { page = ProfilePage.MESSAGES }
                )
                else -> {}
            }
        }
    }
    // This is drawn after the Scaffold so the sheet sits on top of the current tab instead of
    // replacing it.
    if (page == ProfilePage.MESSAGES) ServerMessagesSheet(onDismiss = { page = null })
}

@Composable
private fun MainBottomNav(current: ScreenLocal, onNavigate: (ScreenLocal) -> Unit) {
    NavigationBar {
        NavigationBarItem(
            selected = current == ScreenLocal.HOME,
            onClick = { onNavigate(ScreenLocal.HOME) },
            icon = { MainBottomNavHomeIcon(current)() },
            label = { MainBottomNavHomeLabel(current)() }
        )
        NavigationBarItem(
            selected = current == ScreenLocal.PRODUCTS,
            onClick = { onNavigate(ScreenLocal.PRODUCTS) },
            icon = { MainBottomNavProductsIcon(current)() },
            label = { MainBottomNavProductsLabel(current)() }
        )
        NavigationBarItem(
            selected = current == ScreenLocal.SALES,
            onClick = { onNavigate(ScreenLocal.SALES) },
            icon = { Icon(Icons.Default.PointOfSale, contentDescription = stringResource(R.string.sales), modifier = Modifier.size(22.dp)) },
            label = { MainBottomNavSalesLabel(current)() }
        )
        NavigationBarItem(
            selected = current == ScreenLocal.DEBTORS,
            onClick = { onNavigate(ScreenLocal.DEBTORS) },
            icon = {
                Icon(if (current == ScreenLocal.DEBTORS) Icons.Default.People else Icons.Outlined.People,
                    contentDescription = stringResource(R.string.debtors), modifier = Modifier.size(22.dp))
            },
            label = { MainBottomNavDebtorsLabel(current)() }
        )
        NavigationBarItem(
            selected = current == ScreenLocal.PROFILE,
            onClick = { onNavigate(ScreenLocal.PROFILE) },
            icon = { MainBottomNavProfileIcon(current)() },
            label = { MainBottomNavProfileLabel(current)() }
        )
    }
}

@Composable
private fun HomeScreenLocal(viewModel: SalesViewModelLocal, numberFormat: String) {
    val balance by viewModel.balance.collectAsState(initial = null)
    val storeInfo by viewModel.storeInfo.collectAsState(initial = null)
    // Both flows start as null; until either arrives the currency falls back from the store to the
    // balance and then to "UZS".
    val currency = storeInfo?.currency ?: balance?.currency ?: "UZS"
    // Hour buckets: 5–11 morning, 12–16 afternoon, 17–19 early evening, 20–22 evening, 23–4 night.
    // The hour is read on composition, so the greeting changes only when this recomposes.
    val greeting = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
        in 5..11 -> R.string.good_morning
        in 12..16 -> R.string.good_afternoon
        in 17..19 -> R.string.good_early_evening
        in 20..22 -> R.string.good_evening
        else -> R.string.good_night
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(stringResource(greeting), style = MaterialTheme.typography.headlineSmall)
            storeInfo?.let { Text(it.storeName, style = MaterialTheme.typography.bodyLarge) }
        }
        // Net profit shows 0.0 until the balance arrives.
        item {
            FinancialWidget(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.net_profit),
                value = formatMoneyWithOptions(balance?.netProfit ?: 0.0, currency, numberFormat),
                icon = Icons.Default.TrendingUp,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        }
        // These card classes take the LazyItemScope of the item as their argument.
        item { HomeExpectedIncomeCard(balance, currency, numberFormat)(this) }
        item { HomeTotalInvestmentCard(balance, currency, numberFormat)(this) }
    }
}

/**
 * The when has no else, so a new ScreenLocal value does not compile until it gets a title here.
 */
private fun screenTitle(screen: ScreenLocal): Int = when (screen) {
    ScreenLocal.HOME -> R.string.home
    ScreenLocal.PRODUCTS -> R.string.products
    ScreenLocal.SALES -> R.string.sales
    ScreenLocal.DEBTORS -> R.string.debtors
    ScreenLocal.ANALYTICS -> R.string.analytics
    ScreenLocal.ARCHIVED -> R.string.archived_products
    ScreenLocal.DATA_MANAGEMENT -> R.string.data_management
    ScreenLocal.SETTINGS -> R.string.settings
    ScreenLocal.PROMOTIONS -> R.string.promotions
    ScreenLocal.RETURNS -> R.string.returns
    ScreenLocal.TEMPLATES -> R.string.product_templates
    ScreenLocal.CATEGORIES -> R.string.categories
    ScreenLocal.BACKUP -> R.string.backup_restore_title
    ScreenLocal.APP_INFO -> R.string.app_info_title
    ScreenLocal.PROFILE -> R.string.profile
}

/**
 * This order is the menu order, shown after staff and messages. Tabs are left out because the bar
 * reaches them.
 */
private val profileEntries: List<Pair<ScreenLocal, ImageVector>> = listOf(
    ScreenLocal.ANALYTICS to Icons.Default.Analytics,
    ScreenLocal.SETTINGS to Icons.Default.Settings,
    ScreenLocal.ARCHIVED to Icons.Default.Archive,
    ScreenLocal.PROMOTIONS to Icons.Default.LocalOffer,
    ScreenLocal.RETURNS to Icons.Default.Undo,
    ScreenLocal.TEMPLATES to Icons.Default.ViewList,
    ScreenLocal.CATEGORIES to Icons.Default.Category,
    ScreenLocal.DATA_MANAGEMENT to Icons.Default.Storage,
    ScreenLocal.BACKUP to Icons.Default.Backup,
    ScreenLocal.APP_INFO to Icons.Default.Info
)

@Composable
private fun ProfileScreenLocal(
    onNavigate: (ScreenLocal) -> Unit,
    onOpenStaff: () -> Unit,
    onOpenMessages: () -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        item {
            Text(
                stringResource(R.string.other_sections),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleLarge
            )
        }
        item { ProfileEntry(stringResource(R.string.staff), Icons.Default.Group, onOpenStaff) }
        item { ProfileEntry(stringResource(R.string.messages), Icons.Default.Email, onOpenMessages) }
        profileEntries.forEach { (screen, icon) ->
            item { ProfileEntry(stringResource(screenTitle(screen)), icon) { onNavigate(screen) } }
        }
    }
}

@Composable
private fun ProfileEntry(title: String, icon: ImageVector, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
