/*
 * Renders the scrollable body of a settings screen as a composable function object that takes the
 * surrounding padding. Each category card, when tapped, sets to true one of the MutableState flags
 * passed in by the caller. Web module cards come from a list state filled by a LaunchedEffect
 * loader, and a tap hands each module's title and url to onNavigateToWebView. The update card
 * starts a check guarded by isCheckingUpdate; when the check calls back, it stores the result and
 * raises showUpdateSheet. The last two cards call the bug report and app info navigation lambdas.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.data.remote.DynamicModule
import uz.hyperteo.local.ar.utils.UpdateCheckResult
import uz.hyperteo.local.ar.utils.UpdateManager

/**
 * Implements the composable function type, so callers can pass an instance wherever a
 * PaddingValues content lambda is expected. All sheet and update state belongs to the caller and
 * is only written here.
 */
internal class SettingsScreenBody(
    private val categories: List<SettingsCategory>,
    private val context: Context,
    private val onNavigateToBugReport: () -> Unit,
    private val onNavigateToAppInfo: () -> Unit,
    private val showStoreSettingsSheet: MutableState<Boolean>,
    private val showCategoriesSheet: MutableState<Boolean>,
    private val showAppearanceSheet: MutableState<Boolean>,
    private val showLanguageSheet: MutableState<Boolean>,
    private val showTransferSheet: MutableState<Boolean>,
    private val showPrinterSheet: MutableState<Boolean>,
    private val onNavigateToWebView: (String, String) -> Unit,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val updateCheckResult: MutableState<UpdateCheckResult?>,
    private val showUpdateSheet: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    /**
     * The isCheckingUpdate flag acts as a guard. While a check is pending, later taps do nothing,
     * so only one check runs at a time.
     */
    private fun onCheckForUpdate(context: Context, isCheckingUpdate: MutableState<Boolean>, updateCheckResult: MutableState<UpdateCheckResult?>, showUpdateSheet: MutableState<Boolean>) {
        if (!isCheckingUpdate.value) {
            isCheckingUpdate.value = true
            // The callback clears the busy flag before it publishes the result. Once the result
            // arrives, the card no longer shows the checking state and taps are accepted again.
            UpdateManager.checkForUpdate(context) { result ->
                isCheckingUpdate.value = false
                updateCheckResult.value = result
                // The sheet is raised after every completed check, whatever the result holds, so
                // the caller's sheet must handle each UpdateCheckResult case.
                showUpdateSheet.value = true
            }
        }
    }
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Box(contentAlignment = Alignment.TopStart) {
            // verticalScroll lets a long list of static and loaded cards scroll. The scaffold
            // padding is applied before the 16.dp inner padding.
            Column(Modifier.fillMaxSize().padding(paddingValues).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                for (cat in categories) {
                    // The tap calls handleCategoryClick with this category, which maps the
                    // category key to one of the sheet flags.
                    ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { handleCategoryClick(cat, showStoreSettingsSheet, showCategoriesSheet, showAppearanceSheet, showLanguageSheet, showTransferSheet, showPrinterSheet) }, content = SettingsCategoryCardContent(cat))
                }
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                // The list lives in remembered state, so it survives recomposition. It starts
                // empty, so no module cards show until the loader writes to it.
                val dynamicModules: MutableState<List<DynamicModule>> = remember { mutableStateOf(emptyList<DynamicModule>()) }
                // With Unit as its key, the loader runs once when this body enters composition and
                // is not restarted on recomposition.
                LaunchedEffect(Unit, SettingsWebModulesLoader(dynamicModules, context))
                // Maps module keys to icons. How the lookup is done, and what happens for a key
                // not in the map, is up to SettingsWebModuleCardContent.
                val dynamicIcons: Map<String, ImageVector> = mapOf(
                    "news_web_v2" to Icons.Default.Newspaper,
                    "privacy_web_v2" to Icons.Default.PrivacyTip,
                    "terms_web_v2" to Icons.Default.Gavel,
                    "security_web_v2" to Icons.Default.Security,
                    "faq_web_v2" to Icons.Default.QuestionAnswer,
                    "about_app_v2" to Icons.Default.Info,
                    "website_v2" to Icons.Default.Language,
                    "developer_v2" to Icons.Default.Person,
                    "support_web_v2" to Icons.Default.SupportAgent
                )
                for (dModule in dynamicModules.value) {
                    // Each card passes its module's own title and url, so a tap opens exactly that
                    // entry.
                    ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { onNavigateToWebView(dModule.title, dModule.url) }, content = { SettingsWebModuleCardContent(dModule, dynamicIcons)(this) })
                }
                // The card content reads isCheckingUpdate, so it redraws whenever a check starts
                // or finishes.
                ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { onCheckForUpdate(context, isCheckingUpdate, updateCheckResult, showUpdateSheet) }, content = { SettingsUpdateCardContent(isCheckingUpdate)(this) })
                ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { onNavigateToBugReport() }) {
                    Text("Report a bug", modifier = Modifier.padding(16.dp))
                }
                ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { onNavigateToAppInfo() }) {
                    Text("App info", modifier = Modifier.padding(16.dp))
                }
            }
        }
    }
    /**
     * Only the six listed keys do anything. Any other key, including a duplicate key with a
     * different meaning, falls through the when and the tap has no effect.
     */
    private fun handleCategoryClick(category: SettingsCategory, showStoreSettingsSheet: MutableState<Boolean>, showCategoriesSheet: MutableState<Boolean>, showAppearanceSheet: MutableState<Boolean>, showLanguageSheet: MutableState<Boolean>, showTransferSheet: MutableState<Boolean>, showPrinterSheet: MutableState<Boolean>) {
        when (category.key) {
            "store_settings" -> {
                showStoreSettingsSheet.value = true
            }
            "categories" -> {
                showCategoriesSheet.value = true
            }
            "appearance" -> {
                showAppearanceSheet.value = true
            }
            "printer" -> {
                showPrinterSheet.value = true
            }
            "language" -> {
                showLanguageSheet.value = true
            }
            "transfer" -> {
                showTransferSheet.value = true
            }
        }
    }
}
