package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A deleted item kept for restore until expiresAt (30 days after deletion by default).
 */
@Entity(tableName = "trash")
data class TrashEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val entityType: String,
    val entityId: Int,
    val entityName: String,
    val entityData: String,
    val deletedBy: Int,
    val deletedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = deletedAt + 30L * 24 * 60 * 60 * 1000
)
