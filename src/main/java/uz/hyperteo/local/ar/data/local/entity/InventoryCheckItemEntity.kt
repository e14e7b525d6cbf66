/*
 * Room row for one product line of an inventory check, grouped under its check by checkId.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows start with actualResult "unchecked" and checkedAt null, and id 0 lets Room assign the key.
 */
@Entity(tableName = "inventory_check_items")
data class InventoryCheckItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val checkId: Long,
    val productId: Int,
    val productName: String,
    val expectedQuantity: Int,
    val actualResult: String = "unchecked",
    val notes: String? = null,
    val checkedAt: Long? = null
)
