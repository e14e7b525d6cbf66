/*
 * Plain per-month totals of sales, profit and cost, with no Room table.
 */
package uz.hyperteo.local.ar.data.local.entity

data class MonthlyReport(
    val month: String,
    val salesTotal: Double,
    val profit: Double,
    val cost: Double
)
