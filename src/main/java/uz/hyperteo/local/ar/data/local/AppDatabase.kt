/*
 * Declares the Room database of the listed entities at schema version 24, with MarketDao as its
 * one declared DAO and Room generating the implementation. ALL_MIGRATIONS chains every step from 1
 * to 24, so a file from any older version can be upgraded in sequence. Opening and closing the
 * shared instance is handled by AppDatabaseCompanion. exportSchema false means Room writes no
 * schema JSON at build time.
 */
package uz.hyperteo.local.ar.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.data.local.dao.MarketDao
import uz.hyperteo.local.ar.data.local.entity.*

@Database(
    entities = [
        BranchEntity::class, ProductEntity::class, InventoryCheckItemEntity::class,
        DebtorEntity::class, SaleEntity::class, ActivityLogEntity::class,
        BalanceEntity::class, CategoryEntity::class, DailyAnalyticsEntity::class,
        DebtorHistoryEntity::class, DefectiveProductEntity::class, InventoryCheckEntity::class,
        OrderEntity::class, ProductBarcodeEntity::class, ProductPriceHistoryEntity::class,
        ProductTemplateEntity::class, ProductTimelineEntity::class, ProductVariantEntity::class,
        PromotionEntity::class, PromotionProductEntity::class, QuickInventoryEntity::class,
        ReturnEntity::class, ReturnItemEntity::class, ShiftAssignmentEntity::class,
        ShiftEntity::class, StoreInfoEntity::class, SupplierEntity::class,
        TemplateVariantEntity::class, TransferEntity::class, TrashEntity::class, UserEntity::class
    ],
    version = 24, 
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun marketDao(): MarketDao

    companion object {
        /**
         * Raising the version to 25 needs a MIGRATION_24_25 appended here; if no chain reaches the
         * new version, Room refuses to open the file unless destructive fallback is enabled.
         */
        val ALL_MIGRATIONS: Array<Migration> = arrayOf(
            MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, 
            MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9,
            MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
            MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17,
            MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, 
            MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24
        )

        /** Closes the open database so that its file can be replaced; the next use reopens it. */
        fun closeAndResetInstance() = AppDatabaseCompanion.closeForRestore()
    }
}
