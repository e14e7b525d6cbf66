package uz.hyperteo.local.ar.ui

import android.Manifest
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.ExportResult

// Sales older than this many days go with each delete button: a week, a month
private val deleteChoices = listOf(
    Triple(7, R.string.delete_1week_title, R.string.delete_1week_confirm),
    Triple(30, R.string.delete_1month_title, R.string.delete_1month_confirm)
)

/**
 * PROFILE's data management: products, sales and debtors exported as ARL or CSV to Download, an
 * ARL file imported into the database, and old sales deleted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DataManagementScreen(viewModel: SalesViewModelLocal, onBack: () -> Unit) {
    // The title and text of the result dialog
    var result by remember { mutableStateOf<Pair<Int, String>?>(null) }
    var pendingImport by remember { mutableStateOf<Uri?>(null) }
    var pendingDelete by remember { mutableStateOf<Triple<Int, Int, Int>?>(null) }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { pendingImport = it }
    val onExported: (ExportResult) -> Unit = { r -> result = R.string.export_result_title to listOfNotNull(r.message, r.filePath).joinToString("\n") }
    // Up to Android 10 a file in Download needs the storage permission; the export runs either way
    var exportArl by remember { mutableStateOf(true) }
    val storagePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (exportArl) viewModel.exportArlFile(onExported) else viewModel.exportCsvFile(onExported)
    }
    val export = { arl: Boolean ->
        exportArl = arl
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else if (arl) viewModel.exportArlFile(onExported) else viewModel.exportCsvFile(onExported)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.data_management)) },
                navigationIcon = { TopBarBackButton(onBack)() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DataCard(stringResource(R.string.export_file), "ARL, CSV → Download") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { export(true) }) { Text("ARL") }
                    OutlinedButton(onClick = { export(false) }) { Text("CSV") }
                }
            }
            DataCard(stringResource(R.string.import_data), stringResource(R.string.import_file_title)) {
                Button(onClick = { importLauncher.launch("*/*") }) { Text(stringResource(R.string.import_file)) }
            }
            DataCard(stringResource(R.string.delete_old_data), stringResource(R.string.delete_old_data_desc)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    deleteChoices.forEach { choice ->
                        OutlinedButton(onClick = { pendingDelete = choice }) { Text(stringResource(choice.second)) }
                    }
                }
            }
        }
    }

    pendingImport?.let { uri ->
        ConfirmDialog(stringResource(R.string.import_file_title), stringResource(R.string.import_file_confirm), { pendingImport = null }) {
            viewModel.importArlFile(uri) { r -> result = R.string.import_result_title to r.message }
        }
    }
    pendingDelete?.let { (days, title, confirm) ->
        ConfirmDialog(stringResource(title), stringResource(confirm), { pendingDelete = null }) {
            viewModel.deleteSalesData(days)
        }
    }
    result?.let { (title, text) ->
        AlertDialog(
            onDismissRequest = { result = null },
            title = { Text(stringResource(title)) },
            text = { Text(text) },
            confirmButton = { TextButton(onClick = { result = null }) { Text(stringResource(R.string.ok)) } }
        )
    }
}

@Composable
private fun DataCard(title: String, description: String, actions: @Composable () -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            actions()
        }
    }
}

// Asks before an action that changes the data; both buttons close it
@Composable
private fun ConfirmDialog(title: String, text: String, onClose: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onClose(); onConfirm() }) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.cancel)) } }
    )
}
