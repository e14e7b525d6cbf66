package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import uz.hyperteo.local.ar.data.local.entity.DebtorHistoryEntity
import uz.hyperteo.local.ar.utils.formatNumber

/**
 * Card body of one debt history event: what happened, when, its amount and the debt before and
 * after it.
 */
class DebtorHistoryRowContent(
    private val event: DebtorHistoryEntity,
    private val dateFormat: SimpleDateFormat
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp)) {
            Text(event.description, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            Text(dateFormat.format(Date(event.timestamp)), style = MaterialTheme.typography.bodySmall)
        }
        Text(
            "${formatNumber(event.amount)} · ${formatNumber(event.previousDebt)} → ${formatNumber(event.newDebt)}",
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
