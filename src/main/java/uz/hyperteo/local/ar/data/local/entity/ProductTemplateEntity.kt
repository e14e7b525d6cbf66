package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product_templates")
data class ProductTemplateEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val defaultUnit: String = "piece",
    val defaultPrice: Double = 0.0,
    val defaultCost: Double = 0.0,
    val category: String? = null,
    val hasVariants: Boolean = false
)
