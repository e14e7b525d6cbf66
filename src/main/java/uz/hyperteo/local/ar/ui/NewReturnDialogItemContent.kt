/*
 * Draws one tappable card per sale in a lazily built list. The class keeps the sale list, product
 * list, shared selection state and money formatting settings, and invoke is then called with an
 * item scope and an index. Each card shows a receipt icon, the product name, the sale number with
 * its formatted time, and the sale total. Tapping a card only writes that sale into selectedSale,
 * and whatever reads that state responds.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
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
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions

class NewReturnDialogItemContent(
    private val items: List<SaleEntity>,
    private val products: List<ProductEntity>,
    private val selectedSale: MutableState<SaleEntity?>,
    private val dateFormat: SimpleDateFormat,
    private val displayCurrency: String,
    private val numberFormat: String,
    private val baseCurrency: String,
    private val exchangeRateUsd: Double,
    private val exchangeRateRub: Double
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, or the lookup throws.
        val sale = items[i]
        // Product sold in this sale, if it is still known
        val product = products.firstOrNull { it.id == sale.productId }
        // A tap replaces any earlier selection with this sale. Tapping the same card again writes
        // the same value.
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { selectedSale.value = sale }
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Receipt,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(12.dp))
                // The weight makes the text column fill the row width that is left after the icon
                // and the 12 dp spacer.
                Column(modifier = Modifier.weight(1f)) {
                    // When no entry in products has the sale's productId, the product_number
                    // string is filled with that id instead of a name.
                    Text(
                        text = product?.name ?: stringResource(R.string.product_number, sale.productId),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The timestamp goes straight into Date, so it is read as milliseconds since
                    // the epoch.
                    Text(
                        text = stringResource(
                            R.string.sale_number_date,
                            sale.localId,
                            dateFormat.format(Date(sale.timestamp))
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The currency, number format and both exchange rates are passed through to
                    // formatMoneyWithOptions unchanged.
                    Text(
                        text = formatMoneyWithOptions(sale.totalPrice, displayCurrency, numberFormat, baseCurrency, exchangeRateUsd, exchangeRateRub),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
