package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One change of a debtor's debt, with the remaining debt before and after it.
 */
@Entity(tableName = "debtor_history", indices = [Index("debtorName"), Index("debtorId")])
data class DebtorHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val debtorId: Long,
    val debtorName: String,
    val eventType: String,
    val amount: Double,
    val previousDebt: Double,
    val newDebt: Double,
    val description: String,
    val userId: Int? = null,
    val timestamp: Long = System.currentTimeMillis()
)
