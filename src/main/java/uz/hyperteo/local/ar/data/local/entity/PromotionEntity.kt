package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A promotion active from startDate to endDate, both inclusive, for the products linked to it.
 */
@Entity(tableName = "promotions", indices = [Index("isActive")])
data class PromotionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: String,
    val value: Double,
    val minQuantity: Int = 1,
    val startDate: Long,
    val endDate: Long,
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val currency: String = "UZS",
    val isSynced: Boolean = false
)
