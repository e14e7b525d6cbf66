package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "template_variants")
data class TemplateVariantEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val templateId: Int,
    val name: String,
    val capacity: Double = 0.0,
    val capacityUnit: String = "L",
    val purchasePrice: Double = 0.0,
    val salePrice: Double = 0.0,
    val createdAt: Long = System.currentTimeMillis()
)
