/*
 * Import always reports success with zero records, without reading the context or the DAO.
 */
package uz.hyperteo.local.ar.data.migration

import android.content.Context
import uz.hyperteo.local.ar.data.local.dao.MarketDao

class DataImporter(
    private val context: Context,
    private val dao: MarketDao
) {
    suspend fun importData(): Result<Int> = Result.success(0)
}
