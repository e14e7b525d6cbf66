package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

/**
 * Card body of one debt in the group details: remaining and paid amounts, the paid share as a
 * bar, the due date and a delete action that only marks the debt for the confirm dialog.
 */
class DebtorGroupDetailsRowContent(
    private val progress: Float,
    private val debtor: DebtorEntity,
    private val formatMoneyWithOptions: (Double, Boolean) -> String,
    private val dateFormat: SimpleDateFormat,
    private val debtorToDelete: MutableState<DebtorEntity?>,
    private val paidAmount: Double
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(modifier = Modifier.padding(start = 16.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.remaining_debt), style = MaterialTheme.typography.labelMedium)
                Text(
                    formatMoneyWithOptions(debtor.remainingDebt, true),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.error
                )
            }
            IconButton(onClick = { debtorToDelete.value = debtor }) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = MaterialTheme.colorScheme.error)
            }
        }
        Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
            Text(
                "${stringResource(R.string.paid_amount)}: ${formatMoneyWithOptions(paidAmount, false)} / ${formatMoneyWithOptions(debtor.totalDebt, true)}",
                style = MaterialTheme.typography.bodyMedium
            )
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
            debtor.dueDate?.let {
                Text("${stringResource(R.string.due_date)}: ${dateFormat.format(Date(it))}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
