/*
 * Summary item for the debtors list that totals the remaining debt and the overall debt across all
 * groups. It derives the paid amount as their difference. It then passes these totals, the group
 * count, the base currency and the current exchange rates to DebtorsSummaryCard.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DebtorsSummaryItem(private val groupedDebtors: List<DebtorGroupData>, private val baseCurrency: String, private val exchangeRateUsdDelegate: State<Double>, private val exchangeRateRubDelegate: State<Double>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val totalRemaining = groupedDebtors.sumOf { it.remainingDebt }
        val totalAll = groupedDebtors.sumOf { it.totalDebt }
        // The paid amount is derived rather than summed: with a total of 500 and 120 remaining,
        // paid is 380.
        val totalPaid = totalAll - totalRemaining
        // Reading both rate states here makes this item recompose whenever either rate changes.
        DebtorsSummaryCard(
            groupedDebtors.size, 
            totalRemaining, 
            totalPaid, 
            baseCurrency, 
            exchangeRateUsdDelegate.value, 
            exchangeRateRubDelegate.value
        )
    }
}
