package uz.hyperteo.local.ar.data.local.entity

/**
 * One row of the top-selling products report.
 */
data class TopProductData(
    val productId: Int,
    val productName: String?,
    val totalQuantity: Double,
    val totalRevenue: Double,
    val totalProfit: Double
)
