/*
 * Draws the minus button beside a product's quantity. If the product already has a quantity in the
 * cart, a tap resubmits it one lower through onAddToCart, together with the current variant,
 * price, condition and custom-price flag. Otherwise the tap lowers the typed quantity text. Both
 * paths stop at 1, and the button is disabled for out-of-stock products.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.utils.formatQuantity
import uz.hyperteo.local.ar.utils.parseLocalNumber

internal class DecrementButton(
    private val isOutOfStock: Boolean,
    private val cartQty: Double,
    private val onAddToCart: (quantity: Double, variantName: String?, priceOverride: Double, condition: String, isBargain: Boolean) -> Unit,
    private val selectedVariant: MutableState<ProductVariantEntity?>,
    private val finalPrice: Double,
    private val condition: MutableState<String>,
    private val isCustomPrice: MutableState<Boolean>,
    private val qtyInput: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            IconButton(
                onClick = {
                    // In the cart: lower the cart quantity; otherwise lower the pending input quantity
                    if (cartQty > 0) {
                        // The cart path never goes below 1: from 2.5 it sends 1.5, but from 1.0
                        // the new value 0.0 fails the check and nothing is sent.
                        val newQty = cartQty - 1.0
                        if (newQty >= 1.0) {
                            // isCustomPrice.value is passed as the isBargain argument.
                            onAddToCart(newQty, selectedVariant.value?.name, finalPrice, condition.value, isCustomPrice.value)
                        }
                    } else {
                        // An input of 3 becomes 2, written back through formatQuantity; an input
                        // of 1 or less, or text that fails to parse and is read as 1.0, is left
                        // unchanged.
                        val v = parseLocalNumber(qtyInput.value) ?: 1.0
                        if (v > 1.0) qtyInput.value = (v - 1.0).formatQuantity()
                    }
                },
                enabled = !isOutOfStock,
                modifier = Modifier.size(34.dp)
            ) {
                DecrementIcon()
            }
        }
    }
}
