package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A return against one sale. MIGRATION_19_20 rebuilds the table without its saleId index.
 */
@Entity(tableName = "returns")
data class ReturnEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val saleId: Long,
    val totalAmount: Double,
    val reason: String = "",
    val returnedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val branchId: Int? = null
)
