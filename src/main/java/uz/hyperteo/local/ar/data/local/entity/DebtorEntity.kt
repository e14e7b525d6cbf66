package uz.hyperteo.local.ar.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One customer's open or paid debt; status is "pending", "installment" or "paid".
 */
@Entity(tableName = "debtors", indices = [Index("status"), Index("customerName"), Index("isSynced")])
data class DebtorEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val remoteId: Int = 0,
    val saleId: Long = 0,
    val cashierId: Int = 0,
    val branchId: Int? = null,
    val customerName: String,
    val customerPhone: String,
    val totalDebt: Double,
    val remainingDebt: Double,
    val currency: String = "UZS",
    val status: String = "pending",
    val dueDate: Long? = null,
    val downPayment: Double = 0.0,
    val installmentMonths: Int = 0,
    val lastReminderSent: Long? = null,
    val isSynced: Boolean = false
)
