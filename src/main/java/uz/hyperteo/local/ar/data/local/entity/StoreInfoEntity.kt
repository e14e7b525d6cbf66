package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single store row (id 1). The first seven parameters keep their order, since callers pass
 * isSynced positionally after named ones.
 */
@Entity(tableName = "store_info")
data class StoreInfoEntity(
    @PrimaryKey val id: Int = 1,
    val storeName: String,
    val location: String,
    val storeType: String,
    val currency: String = "UZS",
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val baseCurrency: String = "UZS",
    val usdRate: Double = 12500.0,
    val rubRate: Double = 135.0
)
