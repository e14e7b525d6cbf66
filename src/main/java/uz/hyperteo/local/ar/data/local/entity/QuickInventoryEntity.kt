package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quick_inventory")
data class QuickInventoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val productName: String,
    val expectedQuantity: Double,
    val actualQuantity: Double,
    val difference: Double,
    val unit: String,
    val countedAt: Long = System.currentTimeMillis(),
    val notes: String? = null
)
