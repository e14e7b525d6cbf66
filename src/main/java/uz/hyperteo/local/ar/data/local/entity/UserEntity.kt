package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user of the shop (owner or staff); inactive staff stay stored but leave the staff list.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val remoteId: Int = 0,
    val branchId: Int? = null,
    val name: String,
    val surname: String,
    val phone: String,
    val pin: String = "",
    val role: String = "cashier",
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
