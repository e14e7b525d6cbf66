/*
 * Renders one row of a lazy product list. For the product at the given index it derives that
 * product's variants, its one-unit promotion discount and its current cart quantity, then passes
 * them with four event handlers to ProductSaleItemCart. Each derived value and handler is cached
 * in the composer inside its own replace group and rebuilt only when the inputs it compares have
 * changed, so handlers keep their identity across recompositions. The start and end group calls
 * must stay paired and in this order, because cached values are read back by position.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/**
 * Item content of the products list on the sales screen: one [ProductSaleItemCart] per product.
 */
class ProductItemsContent(
    private val items: List<ProductEntity>,
    private val allPromotionProductsState: State<List<PromotionProductEntity>>,
    private val activePromotionsState: State<List<PromotionEntity>>,
    private val viewModel: SalesViewModelLocal,
    private val allVariantsState: State<List<ProductVariantEntity>>,
    private val cartState: State<List<CartItem>>,
    private val showPaymentDialogState: MutableState<Boolean>,
    private val selectedVariantForBarcodeState: MutableState<ProductVariantEntity?>,
    private val showVariantBarcodeScannerState: MutableState<Boolean>
) {
    /**
     * The suppression covers the casts that turn remembered values back into their list and
     * function types.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Change flags for the scope and index parameters
        var dirty = changed
        // When the caller has not already reported the scope's status in the low bits, the
        // composer is asked, and 4 (changed) or 2 (unchanged) is recorded; the index check below
        // does the same with 32 or 16.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The masked flags must equal 146, which is bits 128, 16 and 2. For example, caller flags
        // with 128 plus an unchanged scope (2) and an unchanged index (16) give 146, so the row
        // keeps its previous output when the composer is skipping; a changed scope or index sets a
        // different bit and the body runs.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        // The index must lie within items, or get throws.
        val product = this.items.get(index)
        composer.startReplaceGroup(-2021840560)
        composer.startReplaceGroup(-1866338805)
        // The non-short-circuit or evaluates both changed calls, so each input is compared and
        // stored on every pass.
        val variantsInvalid = composer.changed(product.id) or composer.changed(this.allVariantsState.value)
        val rememberedVariants = composer.rememberedValue()
        val productVariants = if (variantsInvalid || rememberedVariants === Composer.Empty) {
            // A product with no matching variants gets an empty list.
            val variants = this.allVariantsState.value.filter { it.productId == product.id }
            composer.updateRememberedValue(variants)
            variants
        } else {
            rememberedVariants as List<ProductVariantEntity>
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1866332822)
        val discountInvalid = composer.changed(product.id) or
            composer.changed(this.activePromotionsState.value) or
            composer.changed(this.allPromotionProductsState.value)
        val rememberedDiscount = composer.rememberedValue()
        val potentialDiscountAmount = if (discountInvalid || rememberedDiscount === Composer.Empty) {
            // The discount is computed for a quantity of 1.0 at the sale price, so it is a
            // per-unit amount.
            val discount = calculateDiscount(this.allPromotionProductsState.value, this.activePromotionsState.value, product.id, 1.0, product.salePrice)
            composer.updateRememberedValue(discount)
            discount
        } else {
            (rememberedDiscount as Number).toDouble()
        }
        composer.endReplaceGroup()
        // For example, a salePrice of 100.0 with a discount of 15.0 gives 85.0.
        val potentialDiscountedPrice = product.salePrice - potentialDiscountAmount
        val cartItem = this.cartState.value.find { it.productId == product.id }
        // A product that is not in the cart shows 0.0. Only the first cart line with this product
        // id is used.
        val currentQty = if (cartItem != null) cartItem.quantity else 0.0
        // A zero or negative discount passes null, so the item shows no reduced price.
        val discountPriceToPass = if (potentialDiscountAmount > 0.0) potentialDiscountedPrice else null
        composer.startReplaceGroup(-1866304132)
        // The add and payment handlers capture the State objects themselves, so they are rebuilt
        // only when those holders, the product, the view model or the variant list instance
        // change.
        val addLineInvalid = composer.changed(this.allPromotionProductsState) or
            composer.changed(this.activePromotionsState) or
            composer.changedInstance(product) or
            composer.changedInstance(viewModel) or
            composer.changedInstance(productVariants)
        val rememberedAddLine = composer.rememberedValue()
        val onAddLine = if (addLineInvalid || rememberedAddLine === Composer.Empty) {
            val addLineHandler = SalesAddToCartAction(product, viewModel, productVariants, this.allPromotionProductsState, this.activePromotionsState)
            composer.updateRememberedValue(addLineHandler)
            addLineHandler
        } else {
            rememberedAddLine as (Double, String?, Double, String, Boolean) -> Unit
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1866266876)
        // The clear handler depends only on the view model and the product, so a change in
        // variants or promotions does not rebuild it.
        val itemClearInvalid = composer.changedInstance(viewModel) or composer.changedInstance(product)
        val rememberedItemClear = composer.rememberedValue()
        val onItemClear = if (itemClearInvalid || rememberedItemClear === Composer.Empty) {
            val onItemClearHandler = SalesRemoveFromCartAction(viewModel, product)
            composer.updateRememberedValue(onItemClearHandler)
            onItemClearHandler
        } else {
            rememberedItemClear as Function0<Unit>
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1866261111)
        val paymentInvalid = composer.changed(this.allPromotionProductsState) or
            composer.changed(this.activePromotionsState) or
            composer.changedInstance(product) or
            composer.changedInstance(viewModel) or
            composer.changedInstance(productVariants)
        val rememberedPayment = composer.rememberedValue()
        val onPayment = if (paymentInvalid || rememberedPayment === Composer.Empty) {
            // This handler uses the same keys as the add handler. It also receives the payment
            // dialog flag holder, which it can set.
            val onPaymentHandler = onPaymentHandler(product, viewModel, productVariants, this.allPromotionProductsState, this.activePromotionsState, this.showPaymentDialogState)
            composer.updateRememberedValue(onPaymentHandler)
            onPaymentHandler
        } else {
            rememberedPayment as (Double, String?, Double, String, Boolean) -> Unit
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1866311679)
        val rememberedBarcodeScan = composer.rememberedValue()
        // No inputs are compared here. The handler is built once for this item's slot and reused
        // afterwards, writing to the two mutable state holders it was given.
        val onBarcodeScan = if (rememberedBarcodeScan === Composer.Empty) {
            val onBarcodeScanHandler = onBarcodeScanHandler(this.selectedVariantForBarcodeState, this.showVariantBarcodeScannerState)
            composer.updateRememberedValue(onBarcodeScanHandler)
            onBarcodeScanHandler
        } else {
            rememberedBarcodeScan as (ProductVariantEntity) -> Unit
        }
        composer.endReplaceGroup()
        // Quantity and discounted price are recomputed on every pass, while the variants and
        // handlers come from the cached groups above.
        ProductSaleItemCart(product, productVariants, currentQty, discountPriceToPass, onAddLine, onItemClear, onPayment, onBarcodeScan)
        composer.endReplaceGroup()
        // The trace end is emitted only while tracing, matching the conditional start.
        if (isTraceInProgress()) traceEventEnd()
    }
}
