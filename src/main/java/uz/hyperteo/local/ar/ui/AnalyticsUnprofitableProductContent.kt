/*
 * Shows one row for a low-profit product: its name, profit percentage and sold quantity, sale and
 * purchase prices, a per-unit loss line when the margin is negative, and a suggested price with
 * its percentage rise. The button writes the product and its suggested price into two states
 * passed in by the caller. No values are computed here; the caller supplies them all and this
 * class only formats and displays them.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.utils.formatForInput
import uz.hyperteo.local.ar.utils.formatMoney
import uz.hyperteo.local.ar.utils.formatNumber

internal class AnalyticsUnprofitableProductContent(private val product: ProductEntity, private val suggestedPrice: Double, private val profitPercentage: Double, private val soldQty: Double, private val baseCurrency: String, private val profitMargin: Double, private val priceFixProductState: MutableState<ProductEntity?>, private val newPriceInputState: MutableState<String>) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The text column takes weight 1f so it fills the space the button leaves, and long names
        // are cut with an ellipsis instead of pushing the button off the row.
        Row(modifier = Modifier.padding(12.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                Text(product.name, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                // %.1f keeps one decimal, so 12.345 shows as 12.3; the decimal separator follows
                // the device's default locale.
                Text("Foyda: " + String.format("%.1f", profitPercentage) + "%  |  Sotilgan: " + formatNumber(soldQty) + " " + product.unit, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // A negative margin turns the prices to the error colour and also adds the loss
                // line below.
                Text("Sotuv: " + formatMoney(product.salePrice, baseCurrency) + "  |  Xarid: " + formatMoney(product.purchasePrice, baseCurrency), color = if (profitMargin < 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                if (profitMargin < 0.0) {
                    Text("Har donadan yo'qotish: " + formatMoney(profitMargin, baseCurrency), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                }
                // The suggestion shows only when both prices are positive and the suggested price
                // is higher; the salePrice > 0.0 check also keeps the percentage below from
                // dividing by zero.
                if (product.purchasePrice > 0.0 && suggestedPrice > product.salePrice && product.salePrice > 0.0) {
                    // The rise is a rounded percentage of the current sale price: sale 10000 and
                    // suggested 12500 give 2500 / 10000 * 100 = 25, shown as "(+25%)".
                    Text("Tavsiya etilgan narx: " + formatMoney(suggestedPrice, baseCurrency) + " (+" + Math.round((suggestedPrice - product.salePrice) / product.salePrice * 100) + "%)", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The click handler is remembered with product and suggestedPrice as keys, so a new
            // lambda is made only when one of them changes.
            FilledTonalButton(onClick = remember(product, suggestedPrice) {
                {
                    // Opens the price fix for this product, prefilled with the suggested price
                    priceFixProductState.value = product
                    newPriceInputState.value = formatForInput(suggestedPrice)
                }
            }, shape = RoundedCornerShape(12.dp), content = { Text("Narxni o'zgartirish") })
        }
    }
}
