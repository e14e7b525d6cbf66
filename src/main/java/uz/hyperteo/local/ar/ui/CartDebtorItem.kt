/*
 * Renders one row of the debtor picker inside a lazy list: the row at a given index is an elevated
 * card with the debtor's name, phone and remaining debt. Tapping the card copies that debtor's
 * name and phone into the caller's customer fields and sets the modal flag to false. The three
 * MutableState holders belong to the caller and are only written here, so the choice reaches
 * whatever screen observes them.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.utils.formatMoney

/**
 * Holds the list and the caller's state holders so the lazy list can call it once per index; the
 * index must lie within items, or items[index] throws.
 */
internal class CartDebtorItem(
    private val items: List<DebtorEntity>,
    private val customerName: MutableState<String>,
    private val customerPhone: MutableState<String>,
    private val showDebtorsModal: MutableState<Boolean>,
    private val baseCurrency: String
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val debtor = items[index]
        // Keyed on the debtor alone, so the same click action is reused across recompositions and
        // rebuilt only when a different entity sits at this index.
        val click = remember(debtor) {
            DebtorClickAction(debtor, customerName, customerPhone, showDebtorsModal)
        }
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = click)
        ) { DebtorCardContent(debtor, baseCurrency) }
    }
}

/** Picking a debtor fills the sale's customer name and phone and closes the list. */
internal class DebtorClickAction(
    private val debtor: DebtorEntity,
    private val customerName: MutableState<String>,
    private val customerPhone: MutableState<String>,
    private val showDebtorsModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Overwrites whatever was typed for the customer; the modal is closed last, after both
        // fields hold the chosen debtor.
        customerName.value = debtor.customerName
        customerPhone.value = debtor.customerPhone
        showDebtorsModal.value = false
    }
}

/** Name, phone and remaining debt of one debtor in the picker. */
@Composable
internal fun DebtorCardContent(debtor: DebtorEntity, baseCurrency: String) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(debtor.customerName, fontWeight = FontWeight.Bold)
        Text(debtor.customerPhone, style = MaterialTheme.typography.bodySmall)
        // Remaining debt is drawn in the theme's error color and formatted with the base currency
        // handed down from the item.
        Text(formatMoney(debtor.remainingDebt, baseCurrency), color = MaterialTheme.colorScheme.error)
    }
}
