package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shift_assignments")
data class ShiftAssignmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val shiftId: Long,
    val userId: Int,
    val assignedAt: Long = System.currentTimeMillis()
)
