/*
 * Room row describing a branch: its name, location, type, currency, optional manager, status, and
 * a discount percent with an optional end time.
 */
package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates localId, while remoteId defaults to 0 and isSynced to false.
 */
@Entity(tableName = "branches")
data class BranchEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val remoteId: Int = 0,
    val branchName: String,
    val location: String,
    val branchType: String,
    val currency: String,
    val managerId: Int? = null,
    val isActive: Boolean = true,
    val status: String = "active",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val branchDiscountPercent: Double = 0.0,
    val branchDiscountActiveUntil: Long? = null
)
