package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stock count; status is "in_progress" until completed.
 */
@Entity(tableName = "inventory_checks")
data class InventoryCheckEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val branchId: Int? = null,
    val userId: Int,
    val userName: String,
    val status: String = "in_progress",
    val checkDate: Long = System.currentTimeMillis(),
    val completedAt: Long? = null
)
