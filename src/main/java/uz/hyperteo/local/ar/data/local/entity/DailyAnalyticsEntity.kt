package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity

/**
 * Totals of one day; date is the day start in epoch milliseconds and the key.
 */
@Entity(tableName = "daily_analytics", primaryKeys = ["date"])
data class DailyAnalyticsEntity(
    val date: Long,
    val branchId: Int = 0,
    val totalSales: Double = 0.0,
    val totalProfit: Double = 0.0,
    val totalProductsSold: Double = 0.0,
    val totalTransactions: Int = 0,
    val cashSales: Double = 0.0,
    val cardSales: Double = 0.0,
    val debtSales: Double = 0.0,
    val currency: String = "UZS"
)
