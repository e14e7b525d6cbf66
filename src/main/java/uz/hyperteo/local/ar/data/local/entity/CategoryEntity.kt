package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val iconName: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val isSpecial: Boolean = false
)
