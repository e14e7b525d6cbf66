package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "return_items", indices = [Index("returnId"), Index("productId")])
data class ReturnItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val returnId: Long = 0,
    val productId: Int,
    val productName: String,
    val quantity: Double,
    val unitPrice: Double,
    val unit: String
)
