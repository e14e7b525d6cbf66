/*
 * Builds one lazy-list entry that totals a list of daily analytics rows and shows the sums as four
 * stacked financial cards. Each row's money amounts go through convertCurrency into the base
 * currency, using the current USD and RUB rates, before they are summed. Transaction and product
 * counts are summed as they are. The rows and rates arrive as Compose State and are read inside
 * the item, so the totals are recomputed whenever any of them changes.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity
import uz.hyperteo.local.ar.utils.convertCurrency
import uz.hyperteo.local.ar.utils.formatMoney
import uz.hyperteo.local.ar.utils.formatNumber

/**
 * This extends LazyListScope, so it is called from a lazy list's content block. It adds exactly
 * one item however many rows the list holds, so the four cards scroll as a single entry.
 */
internal fun LazyListScope.analyticsDailyItem(
    dailyAnalyticsData: State<List<DailyAnalyticsEntity>>,
    baseCurrency: String,
    exchangeRateUsd: State<Double>,
    exchangeRateRub: State<Double>
) {
    item {
        // Each row carries its own currency, so conversion happens before summing, since raw
        // amounts in mixed currencies cannot be added. An empty list gives 0 here and in every
        // other total.
        val totalSales = dailyAnalyticsData.value.sumOf { convertCurrency(it.totalSales, it.currency, baseCurrency, exchangeRateUsd.value, exchangeRateRub.value) }
        val totalProfit = dailyAnalyticsData.value.sumOf { convertCurrency(it.totalProfit, it.currency, baseCurrency, exchangeRateUsd.value, exchangeRateRub.value) }
        // Counts have no currency, so they are summed directly from each row with no conversion.
        val totalTransactions = dailyAnalyticsData.value.sumOf { it.totalTransactions }
        val totalProductsSold = dailyAnalyticsData.value.sumOf { it.totalProductsSold }
        // Zero counts as profit, so a break-even or empty day shows the profit title. For example,
        // profits of 50 and -80 sum to -30, which picks the loss title, the falling trend icon and
        // the error colours.
        val isProfit = !(totalProfit < 0)
        
        // Financial Results Section
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Total Sales with Icon
            FinancialWidget(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.total_sales),
                value = formatMoney(totalSales, baseCurrency),
                icon = Icons.Filled.AttachMoney,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
            
            // Total Profit/Loss with Icon - Dynamic based on profit/loss
            FinancialWidget(
                modifier = Modifier.fillMaxWidth(),
                title = if (isProfit) stringResource(R.string.total_profit) else stringResource(R.string.total_loss),
                value = formatMoney(totalProfit, baseCurrency),
                icon = if (isProfit) Icons.Filled.TrendingUp else Icons.Filled.TrendingDown,
                containerColor = if (isProfit) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.error,
                contentColor = if (isProfit) MaterialTheme.colorScheme.onTertiary else MaterialTheme.colorScheme.onError
            )
            
            // Total Transactions with Icon
            FinancialWidget(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.total_transactions),
                value = totalTransactions.toString(),
                icon = Icons.Filled.Receipt,
                containerColor = MaterialTheme.colorScheme.secondary,
                contentColor = MaterialTheme.colorScheme.onSecondary
            )
            
            // Total Products Sold with Icon
            FinancialWidget(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.total_products),
                value = stringResource(R.string.products_sold_count, formatNumber(totalProductsSold)),
                icon = Icons.Filled.Inventory,
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
