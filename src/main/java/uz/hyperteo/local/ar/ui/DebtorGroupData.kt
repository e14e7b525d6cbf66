package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

/**
 * Groups debtor records under one key, carrying the group's combined figures alongside the
 * individual items.
 */
data class DebtorGroupData(
    val key: String,
    val customerName: String,
    val customerPhone: String,
    val remainingDebt: Double,
    val totalDebt: Double,
    val currency: String,
    val items: List<DebtorEntity>
) {
    /**
     * Builds one entity from the group totals only; items are not included and the four ids keep
     * their defaults of zero.
     */
    fun asEntity(): DebtorEntity = DebtorEntity(
        customerName = customerName,
        customerPhone = customerPhone,
        totalDebt = totalDebt,
        remainingDebt = remainingDebt,
        currency = currency
    )
}
