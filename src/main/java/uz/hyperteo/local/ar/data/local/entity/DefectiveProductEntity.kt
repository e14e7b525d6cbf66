package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "defective_products")
data class DefectiveProductEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val branchId: Int? = null,
    val createdAt: Long = System.currentTimeMillis()
)
