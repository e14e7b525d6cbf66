/*
 * Room table linking barcodes to products, so one product can carry several barcodes.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index rejects a second row with the same barcode, so each barcode points to one
 * product.
 */
@Entity(tableName = "product_barcodes", indices = [Index(value = ["barcode"], unique = true), Index("productId")])
data class ProductBarcodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val barcode: String,
    val createdAt: Long = System.currentTimeMillis()
)
