/*
 * Renders one debtor as a rounded card in a lazy list, working out the paid amount and a progress
 * fraction and passing them, with the money formatter, date format and shared delete state, to
 * DebtorGroupDetailsRowContent.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

/**
 * The class is itself a composable function of (scope, index), so the index must fall within
 * items.
 */
class DebtorGroupDetailsRow(
    private val items: List<DebtorEntity>,
    private val formatMoneyWithOptions: (Double, Boolean) -> String,
    private val dateFormat: SimpleDateFormat,
    private val debtorToDelete: MutableState<DebtorEntity?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val debtor = items[index]
        // Amount already paid off, never negative
        val paidAmount = (debtor.totalDebt - debtor.remainingDebt).coerceAtLeast(0.0)
        // Example: total 200 with 50 remaining gives paid 150 and progress 0.75; a zero total
        // yields 0 and avoids dividing by zero.
        val progress = if (debtor.totalDebt > 0.0) (paidAmount / debtor.totalDebt).toFloat().coerceIn(0.0f, 1.0f) else 0.0f
    
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow
            ),
            content = { DebtorGroupDetailsRowContent(
                progress, debtor, formatMoneyWithOptions, dateFormat, debtorToDelete, paidAmount
            )(this) }
        )
    
    }
}
