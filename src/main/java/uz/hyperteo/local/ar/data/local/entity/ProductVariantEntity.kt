package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A variant of a product (for example a bottle size) with its own prices and stock.
 */
@Entity(tableName = "product_variants")
data class ProductVariantEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val name: String,
    val variantName: String = "",
    val variantValue: String = "",
    val capacity: Double = 0.0,
    val capacityUnit: String = "L",
    val purchasePrice: Double = 0.0,
    val salePrice: Double = 0.0,
    val barcode: String? = null,
    val quantity: Double = 0.0,
    val imageUri: String? = null,
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
