/*
 * Room table row recording one user action with its details, an optional branch, and a sync flag
 * that starts false.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on timestamp supports lookups and ordering by time.
 */
@Entity(tableName = "activity_logs", indices = [Index("timestamp")])
data class ActivityLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Int,
    val branchId: Int? = null,
    val action: String,
    val details: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
)
