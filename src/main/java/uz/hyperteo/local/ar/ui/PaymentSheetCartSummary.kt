/*
 * Renders the payment sheet's order summary: each cart line priced in the cart currency, the
 * item-discount savings, a manual discount editor and the final total. The class receives already
 * computed totals plus two MutableState holders owned by the caller. Invoking it reads those
 * values and writes the chosen discount mode and the typed discount text back into the shared
 * states, while manualDiscount and cartTotal arrive precomputed and are not derived here. Debt and
 * installment sales hide every discount element and show an undiscounted total summed from the
 * cart lines instead.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.utils.convertCurrency
import uz.hyperteo.local.ar.utils.formatMoney

/** The cart lines, the item and manual discounts and the total in the payment sheet. */
internal class PaymentSheetCartSummary(
    private val cart: List<CartItem>, private val isDebt: Boolean, private val isInstallment: Boolean,
    private val cartDiscountTotal: Double, private val manualDiscount: Double, private val cartCurrency: String,
    private val usdRate: Double, private val rubRate: Double,
    private val discountMode: MutableState<String>, private val discountInput: MutableState<String>,
    private val cartTotal: Double
) {

    /**
     * Invoked as a composable function object; the whole summary is one padded column stacked in
     * order: item lines, divider, item-discount savings, manual discount editor, then the total.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(Modifier.padding(16.dp)) {
            // Cart items — price computed in cartCurrency
            Text(stringResource(R.string.cart_contents), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // Each line is converted into cartCurrency only when its own currency differs; for
            // example an item already in cartCurrency shows totalPrice and discountedTotalPrice
            // unchanged, with no call to convertCurrency.
            cart.forEach { item ->
                // Recompute totalPrice for display in cartCurrency
                val itemTotal = if (item.currency == cartCurrency) item.totalPrice
                    else convertCurrency(item.totalPrice, item.currency, cartCurrency, usdRate, rubRate)
                // Recompute discountedTotalPrice in cartCurrency
                val itemDiscTotal = if (item.currency == cartCurrency) item.discountedTotalPrice
                    else convertCurrency(item.discountedTotalPrice, item.currency, cartCurrency, usdRate, rubRate)
                // A line shows its discount only on a plain sale with a positive item.discount, so
                // debt and installment lines always show the undiscounted itemTotal even when the
                // item carries a discount.
                val showDiscount = !isDebt && !isInstallment && item.discount > 0
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("${item.productName} \u00D7 ${item.quantity} ${item.unit}", style = MaterialTheme.typography.bodySmall)
                    Column(horizontalAlignment = Alignment.End) {
                        // The original price is shown struck through above the discounted price,
                        // so a maintainer changing one must keep both converted with the same
                        // rates.
                        if (showDiscount) {
                            // Original price strikethrough (secondary text)
                            Text(
                                formatMoney(itemTotal, cartCurrency),
                                style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough),
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                            )
                            // Discounted price in error color + bold
                            Text(
                                formatMoney(itemDiscTotal, cartCurrency),
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.error
                            )
                        } else {
                            Text(
                                formatMoney(itemTotal, cartCurrency),
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
            // The divider separates per-line prices from the cart-level discount and total rows.
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            // Item discount savings row
            if (!isDebt && !isInstallment && cartDiscountTotal > 0) {
                // cartDiscountTotal is printed with cartCurrency as given, without any conversion
                // here, and the row appears only when it is positive on a sale that is neither
                // debt nor installment.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text(stringResource(R.string.discount_label), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    Text("-${formatMoney(cartDiscountTotal, cartCurrency)}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error)
                }
            }
            // Manual discount section, only for sales that are neither debt nor installment
            if (!isDebt && !isInstallment) {
                Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.discount_label), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    // The chips write the literal strings "sum" and "percent" into discountMode;
                    // any other value leaves both chips unselected and makes the amount row omit
                    // the percent suffix.
                    FilterChip(selected = discountMode.value == "sum", onClick = { discountMode.value = "sum" }, label = { Text(stringResource(R.string.currency_som), fontSize = 10.sp) }, modifier = Modifier.height(32.dp))
                    FilterChip(selected = discountMode.value == "percent", onClick = { discountMode.value = "percent" }, label = { Text("%", fontSize = 10.sp) }, modifier = Modifier.height(32.dp))
                }
                // The input keeps only digits, dots and commas, so typing "12a,5%" stores "12,5";
                // turning this text into a number happens outside this code.
                OutlinedTextField(
                    value = discountInput.value,
                    onValueChange = { discountInput.value = it.filter { c -> c.isDigit() || c == '.' || c == ',' } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { PaymentSheetDiscountFieldLabel(discountMode)() },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // The applied manual discount row is shown only when manualDiscount is positive,
                // so an empty or zero input shows just the editor.
                if (manualDiscount > 0) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text(stringResource(R.string.discount_label), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        // In percent mode the row pairs the money amount with the trimmed input
                        // text, so a manualDiscount of 15000 with input " 10 " reads as the
                        // formatted 15000 followed by "(10%)".
                        Text(
                            if (discountMode.value == "percent") "-${formatMoney(manualDiscount, cartCurrency)} (${discountInput.value.trim()}%)"
                            else "-${formatMoney(manualDiscount, cartCurrency)}",
                            style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
            // Total row
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(stringResource(R.string.total_label), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                // Debt and installment totals are rebuilt from each line's undiscounted totalPrice
                // in cartCurrency, ignoring cartTotal and manualDiscount; otherwise the total is
                // cartTotal minus manualDiscount, e.g. 200000 - 20000 = 180000.
                val displayTotal = if (isDebt || isInstallment) {
                    cart.sumOf { if (it.currency == cartCurrency) it.totalPrice else convertCurrency(it.totalPrice, it.currency, cartCurrency, usdRate, rubRate) }
                } else cartTotal - manualDiscount
                // The total uses the primary color to stand apart from the red discount rows above
                // it.
                Text(formatMoney(displayTotal, cartCurrency), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
