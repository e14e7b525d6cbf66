package uz.hyperteo.local.ar.data.local.entity

/**
 * Revenue, cost and profit of one UTC day ("YYYY-MM-DD").
 */
data class ProfitLossData(
    val date: String,
    val revenue: Double,
    val cost: Double,
    val profit: Double
)
