package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product_timeline")
data class ProductTimelineEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val eventType: String,
    val description: String,
    val userId: Int? = null,
    val timestamp: Long = System.currentTimeMillis()
)
