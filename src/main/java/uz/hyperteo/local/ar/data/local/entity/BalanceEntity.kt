/*
 * Room row holding investment, recovered investment, net profit and expected revenue totals.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key defaults to 1, so rows built without an id share one key.
 */
@Entity(tableName = "balance")
data class BalanceEntity(
    @PrimaryKey val id: Int = 1,
    val branchId: Int? = null,
    var totalInvestment: Double = 0.0,
    var recoveredInvestment: Double = 0.0,
    var netProfit: Double = 0.0,
    var expectedRevenue: Double = 0.0,
    val currency: String = "UZS"
)
