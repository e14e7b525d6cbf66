package uz.hyperteo.local.ar.data.local.entity

/**
 * Rows start with actualResult "unchecked" and a null checkedAt; id 0 means not yet stored.
 */
data class InventoryCheckItemEntity(
    val id: Long = 0,
    val checkId: Long,
    val productId: Int,
    val productName: String,
    val expectedQuantity: Int,
    val actualResult: String = "unchecked",
    val notes: String? = null,
    val checkedAt: Long? = null
)
