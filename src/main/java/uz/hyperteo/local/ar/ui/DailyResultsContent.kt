/*
 * Draws the body of the day's summary as five labelled rows: sales, profit, transaction count,
 * products sold and debt. Every value arrives precomputed through the constructor. Money amounts
 * go through the injected formatMoney with the shared currency, the count is printed as a plain
 * integer, and products sold goes through formatNumber. ResultRow builds each line, with an icon
 * at the start, the label taking the free width and the bold value pinned to the end.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.formatNumber

/**
 * formatMoney is passed in, not imported, so the caller decides how an amount and currency code
 * are turned into text.
 */
internal class DailyResultsContent(
    private val formatMoney: (Double, String) -> String,
    private val todayAmount: Double,
    private val currency: String,
    private val todayProfit: Double,
    private val todayTransactions: Int,
    private val todayProductsSold: Double,
    private val todayDebtAmount: Double
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ResultRow(Icons.Default.Payments, stringResource(R.string.today_sales), formatMoney(todayAmount, currency))
            ResultRow(Icons.Default.TrendingUp, stringResource(R.string.daily_profit), formatMoney(todayProfit, currency))
            // The count is an Int shown without formatting, so 7 becomes "7".
            ResultRow(Icons.Default.Receipt, stringResource(R.string.daily_transactions_count), todayTransactions.toString())
            // Products sold is held as a Double, so fractional amounts are possible, and it goes
            // through formatNumber rather than toString.
            ResultRow(Icons.Default.Inventory2, stringResource(R.string.daily_products_sold), todayProductsSold.formatNumber())
            // Only the debt row overrides the value color, with the theme's error color; the other
            // rows keep the default.
            ResultRow(Icons.Default.AccountBalanceWallet, stringResource(R.string.daily_debt_amount), formatMoney(todayDebtAmount, currency), MaterialTheme.colorScheme.error)
        }
    }
}

/** One line of the daily results: icon, label, and the value at the end. */
@Composable
internal fun ResultRow(icon: ImageVector, label: String, value: String, valueColor: Color = Color.Unspecified) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The icon is decorative: a null contentDescription leaves it out of accessibility, and
        // the label beside it carries the meaning.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
        // weight(1f) gives the label all width left after the icon and value, which pushes the
        // value to the row's end.
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(value, color = valueColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}
