package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transfers")
data class TransferEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fromBranchId: Int,
    val toBranchId: Int,
    val createdAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
)
