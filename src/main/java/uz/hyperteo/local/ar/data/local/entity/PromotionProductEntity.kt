package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "promotion_products", indices = [Index("promotionId"), Index("productId")])
data class PromotionProductEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val promotionId: Long,
    val productId: Int
)
