/*
 * Builds a cart line from a chosen quantity, variant name, price, condition and gift flag, and
 * hands it to the view model's addToCart. The discount comes from calculateDiscount, fed with the
 * promotion state values as they are at the moment of the call. Gifts skip that step.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.State
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/** Adds the product (optionally a variant) to the cart, applying active promotions unless it is a gift. */
internal class SalesAddToCartAction(
    private val product: ProductEntity,
    private val viewModel: SalesViewModelLocal,
    private val productVariants: List<ProductVariantEntity>,
    private val allPromotionProducts: State<List<PromotionProductEntity>>,
    private val activePromotions: State<List<PromotionEntity>>,
) : (Double, String?, Double, String, Boolean) -> Unit {

    override fun invoke(
        qty: Double,
        variantName: String?,
        variantPrice: Double,
        condition: String,
        isGift: Boolean,
    ) {
        // A gift gets no discount and is marked isCustomPrice, so promotions are never applied to
        // it.
        val discount: Double = if (isGift) {
            0.0
        } else {
            calculateDiscount(
                promotionProducts = allPromotionProducts.value,
                promotions = activePromotions.value,
                productId = product.id,
                quantity = qty,
                price = variantPrice
            )
        }
        // The display name gets the variant in brackets, e.g. "Tea" with variant "Green" becomes
        // "Tea (Green)". variantId is the first variant whose name equals variantName, and it is
        // null when none matches.
        viewModel.addToCart(
            CartItem(
                productId = product.id,
                productName = product.name + (if (variantName != null) " ($variantName)" else ""),
                quantity = qty,
                unitPrice = variantPrice,
                unit = product.unit,
                variantName = variantName,
                variantId = productVariants.find { it.name == variantName }?.id,
                discount = discount,
                currency = product.currency,
                condition = condition,
                isCustomPrice = isGift
            )
        )
    }
}
