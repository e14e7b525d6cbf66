package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room row for the "products" table, keyed by id with no auto-generation, so the caller supplies
 * every id and an insert with an existing id follows the DAO's conflict strategy. quantity is the
 * only var, so stock can change in place while other fields need copy(). Nullable fields with
 * Kotlin defaults get those defaults only when built in code; the column values Room reads back
 * are used as stored. isSynced defaults to true, so new rows count as synced unless set false.
 */
@Entity(tableName = "products", indices = [Index("barcode"), Index("isDeleted"), Index("isArchived")])
data class ProductEntity( 
    @PrimaryKey val id: Int,
    val storeId: Int? = null,
    val branchId: Int? = null,
    val name: String,
    val barcode: String?,
    val purchasePrice: Double,
    val salePrice: Double,
    var quantity: Double,
    val unit: String = "piece",
    val category: String?,
    val imageUri: String? = null, // Product image URI
    val currency: String = "UZS", // Currency code
    val size: String? = null, // Product size
    val hierarchicalId: String? = null, // Hierarchical ID
    val length: Double? = null, // Product length
    val weight: Double? = null, // Product weight
    val color: String? = null, // Product color
    val manufacturingDate: Long? = null, // Product manufacturing date (timestamp)
    val expiryDate: Long? = null, // Product expiry date (timestamp)
    val minStockLevel: Double = 5.0, // Minimum stock level
    val outOfStockDate: Long? = null, // Date when product went out of stock (timestamp)
    val isArchived: Boolean = false, // Product archive status
    val isDeleted: Boolean = false, // Soft delete flag
    val deletedAt: Long? = null, // Timestamp when product was deleted
    val hasVariants: Boolean = false, // Whether product has variants
    val bagCount: Int? = null, // Number of bags for bag products
    val totalWeight: Double? = null, // Total weight for bag products
    val supplierPhone: String? = null, // Supplier phone number
    val iconName: String? = null, // Icon name
    val barcodeEnabled: Boolean = false, // Whether barcode is enabled
    val wholesalePrice: Double = 0.0, // Product wholesale price
    val condition: String? = "yaxshi", // Product condition
    val packSize: Int? = null, // Pivlar to'plami hajmi (ichki birliklar soni)
    val packPiecePrice: Double? = null, // Pivlar to'plamini ichidagi bir dona narxi
    val packPieceBarcode: String? = null, // Pivlar to'plam ichidagi donalar barcode
    val createdAt: Long,
    val updatedAt: Long,
    val isSynced: Boolean = true 
)
