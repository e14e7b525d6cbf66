package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionProductEntity

/**
 * The discount, as an amount, on [quantity] units at [price] from the active promotions linked to
 * the product: type "percent" takes value percent off, any other type takes value off each unit.
 * A promotion applies from its minQuantity on and inside its date window; the largest one wins,
 * and the discount never exceeds the line's total.
 */
fun calculateDiscount(
    promotionProducts: List<PromotionProductEntity>,
    promotions: List<PromotionEntity>,
    productId: Int,
    quantity: Double,
    price: Double
): Double {
    val now = System.currentTimeMillis()
    val linked = promotionProducts.filter { it.productId == productId }.map { it.promotionId }.toSet()
    val total = quantity * price
    return promotions
        .filter { it.id in linked && it.isActive && now in it.startDate..it.endDate && quantity >= it.minQuantity }
        .maxOfOrNull { if (it.type == "percent") total * it.value / 100.0 else it.value * quantity }
        ?.coerceIn(0.0, total) ?: 0.0
}
