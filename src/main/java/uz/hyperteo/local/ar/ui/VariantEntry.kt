package uz.hyperteo.local.ar.ui

/**
 * Data model for a single product variant.
 */
data class VariantEntry(
    val id: Long = 0,
    val name: String = "",
    val capacity: String = "",
    val unit: String = "L",
    val purchasePrice: String = "",
    val salePrice: String = "",
    val quantity: String = ""
)
