/*
 * Bundles all exported tables into one object that Gson serializes.
 */
package uz.hyperteo.local.ar.data.migration

import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.data.local.entity.StoreInfoEntity

/**
 * Balance and storeInfo may be null. ExportDate defaults to the epoch milliseconds at
 * construction.
 */
data class ExportedData(
    val products: List<ProductEntity>,
    val sales: List<SaleEntity>,
    val balance: BalanceEntity?,
    val storeInfo: StoreInfoEntity?,
    val exportDate: Long = System.currentTimeMillis()
)
