/*
 * Holds one cart line whose totals are recomputed on each read from quantity and unitPrice.
 */
package uz.hyperteo.local.ar.cart

data class CartItem(
    val productId: Int,
    val productName: String,
    val quantity: Double,
    val unitPrice: Double,
    val unit: String,
    val variantName: String? = null,
    val variantId: Long? = null,
    val discount: Double = 0.0,
    val currency: String = "UZS",
    val condition: String = "yaxshi",
    val isCustomPrice: Boolean = false,
    val isPackPiece: Boolean = false
) {
    val totalPrice: Double get() = quantity * unitPrice
    /**
     * The discount is subtracted as an absolute amount, for example 2 × 5000 − 1000 = 9000.
     */
    val discountedTotalPrice: Double get() = totalPrice - discount
}
