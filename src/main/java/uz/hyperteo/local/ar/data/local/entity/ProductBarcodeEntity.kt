package uz.hyperteo.local.ar.data.local.entity

/**
 * One barcode per row, so a product can have several; createdAt defaults to now.
 */
data class ProductBarcodeEntity(
    val id: Long = 0,
    val productId: Int,
    val barcode: String,
    val createdAt: Long = System.currentTimeMillis()
)
