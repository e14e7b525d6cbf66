/*
 * Room row for one supplier order of a product, keeping product and supplier names and phone
 * beside their ids.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows start pending, unapproved and without a branch, with both timestamps set when the
 * object is built.
 */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productId: Int,
    val productName: String,
    val supplierId: Long,
    val supplierName: String,
    val supplierPhone: String,
    val quantity: Int,
    val status: String = "pending",
    val directorApproved: Boolean = false, // directorda qabul qilindi
    val branchId: Int? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
