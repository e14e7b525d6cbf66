package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One sold line, as the sales table stands after MIGRATION_19_20: totalPrice is the line total,
 * discountedTotalPrice the total after discount, condition the goods' state at sale.
 */
@Entity(tableName = "sales", indices = [Index("timestamp"), Index("productId")])
data class SaleEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val remoteId: Int = 0,
    val productId: Int,
    val cashierId: Int,
    val branchId: Int? = null,
    val quantity: Double,
    val totalPrice: Double,
    val discount: Double = 0.0,
    val discountedTotalPrice: Double = 0.0,
    val profit: Double,
    val paymentType: String,
    val currency: String = "UZS",
    val customerName: String? = null,
    val customerPhone: String? = null,
    val condition: String? = "yaxshi",
    val timestamp: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
)
