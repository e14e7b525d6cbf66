package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.BuildConfig
import uz.hyperteo.local.ar.R

/** The app's name, version, developer, website and translator. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppInfoScreen(onBack: () -> Unit) {
    // The scaffold padding is applied before scrolling, so content starts below the top bar; the
    // 16 dp padding scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_info_title)) },
                navigationIcon = { TopBarBackButton(onBack)() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With a null content description, screen readers skip the icon, and the app name
            // below is read instead.
            Image(painterResource(R.drawable.ic_app_foreground), contentDescription = null, modifier = Modifier.size(96.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
            // The version comes from BuildConfig.VERSION_NAME, so it follows the build rather than
            // the string resources.
            Text(stringResource(R.string.version_format, BuildConfig.VERSION_NAME), style = MaterialTheme.typography.bodyMedium)
            Text(stringResource(R.string.about_app_desc), style = MaterialTheme.typography.bodyMedium)
            // All headings and names come from string resources, so each language can supply its
            // own text.
            ListItem(
                headlineContent = { Text(stringResource(R.string.developer)) },
                supportingContent = { Text(stringResource(R.string.developer_name)) }
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.official_website)) },
                supportingContent = { Text(stringResource(R.string.official_website_label)) }
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.translator)) },
                supportingContent = { Text(stringResource(R.string.translator_name)) }
            )
        }
    }
}
