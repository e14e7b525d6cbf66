/*
 * Carries the outcome of an import with a message and the parsed products, sales and debtors,
 * which default to empty lists.
 */
package uz.hyperteo.local.ar.utils

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

data class ImportResult(
    val success: Boolean,
    val message: String,
    val products: List<ProductEntity> = emptyList(),
    val sales: List<SaleEntity> = emptyList(),
    val debtors: List<DebtorEntity> = emptyList()
)
