/*
 * Plain data class holding sales and profit totals for one cashier, not a Room table.
 */
package uz.hyperteo.local.ar.data.local.entity

data class CashierSalesSummary(
    val cashierId: Int,
    val totalSales: Double,
    val totalProfit: Double
)
