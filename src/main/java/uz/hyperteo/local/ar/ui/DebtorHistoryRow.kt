/*
 * Renders one history event as a full-width card with rounded corners inside a lazy list. The
 * card's tint depends on the event type. The body is drawn by DebtorHistoryRowContent, which
 * receives the same date format for every row.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat

import uz.hyperteo.local.ar.data.local.entity.DebtorHistoryEntity

class DebtorHistoryRow(private val items: List<DebtorHistoryEntity>, private val dateFormat: SimpleDateFormat) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must fall within items, or the lookup throws.
        val event = items[index]
        // Paid and settled events share a translucent primary tint, and deleted debts get a
        // translucent error tint. Any other type string, including an unknown one, falls back to
        // the low surface colour. The content lambda passes the card's own scope into
        // DebtorHistoryRowContent.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = when (event.eventType) {
                    "debt_paid" -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                    "settled" -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                    "debt_deleted" -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f)
                    else -> MaterialTheme.colorScheme.surfaceContainerLow
                }
            ),
            content = { DebtorHistoryRowContent(event, dateFormat)(this) }
        )
    }
}
