package uz.hyperteo.local.ar.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.databaseFile
import uz.hyperteo.local.ar.migrateDatabaseLocation
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao

    /** Waits for the start-up warm-up, so its default balance row cannot overwrite a sale's. */
    private suspend fun balance(): BalanceEntity = withTimeout(10_000) { dao.getBalance().filterNotNull().first() }

    private suspend fun addProduct(id: Int, name: String, cost: Double, price: Double, qty: Double) =
        dao.insertProduct(ProductEntity(id = id, name = name, barcode = null, purchasePrice = cost, salePrice = price,
            quantity = qty, category = null, createdAt = 0, updatedAt = 0))

    /** Closes the app's database and deletes its files, for a test to lay down its own. */
    private fun closeAndDeleteDatabase(): File = databaseFile(app).also { file ->
        AppDatabaseCompanion.closeForRestore()
        listOf("", "-wal", "-shm", "-journal").forEach { File(file.path + it).delete() }
    }

    @Test
    fun startCreatesDatabaseFileWithDefaultBalance() = runBlocking {
        val b = balance()
        assertTrue(File(app.filesDir, "mymarket_db").exists())
        assertEquals(1, b.id)
        assertEquals("UZS", b.currency)
    }

    @Test
    fun databaseLeftAtVersion1OpensAt24WithRowsKept() = runBlocking {
        balance()
        // Tables that no migration creates are taken from the current schema; the four that the
        // migrations alter get their version-1 shape.
        val keep = listOf("balance", "branches", "users", "activity_logs", "orders", "trash", "transfers", "suppliers",
            "shifts", "shift_assignments", "product_price_history", "product_timeline", "inventory_checks",
            "inventory_check_items", "defective_products")
        val creates = keep.map { t ->
            app.database.openHelper.writableDatabase.query("SELECT sql FROM sqlite_master WHERE name = '$t'")
                .use { it.moveToFirst(); it.getString(0) }
        }
        val file = closeAndDeleteDatabase()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            creates.forEach(db::execSQL)
            db.execSQL("CREATE TABLE products (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, barcode TEXT, purchasePrice REAL NOT NULL, salePrice REAL NOT NULL, quantity REAL NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE sales (localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, productId INTEGER NOT NULL, cashierId INTEGER NOT NULL, quantity INTEGER NOT NULL, totalPrice REAL NOT NULL, profit REAL NOT NULL, paymentType TEXT NOT NULL, currency TEXT NOT NULL, timestamp INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE debtors (localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, customerName TEXT NOT NULL, customerPhone TEXT NOT NULL, totalDebt REAL NOT NULL, remainingDebt REAL NOT NULL, status TEXT NOT NULL)")
            db.execSQL("CREATE TABLE store_info (id INTEGER PRIMARY KEY NOT NULL, storeName TEXT NOT NULL, location TEXT NOT NULL, storeType TEXT NOT NULL, currency TEXT NOT NULL, updatedAt INTEGER NOT NULL, isSynced INTEGER NOT NULL)")
            db.execSQL("INSERT INTO products VALUES (7, 'Non', '478', 2000, 3000, 12, 1, 1)")
            db.execSQL("INSERT INTO sales VALUES (1, 7, 1, 2, 6000, 2000, 'cash', 'UZS', 5)")
            db.execSQL("INSERT INTO debtors VALUES (1, 'Ali', '+99890', 9000, 4000, 'pending')")
            db.execSQL("INSERT INTO store_info VALUES (1, 'Do''kon', 'Toshkent', 'grocery', 'UZS', 1, 0)")
            db.version = 1
        }
        val migrated = AppDatabaseCompanion.getInstance()
        val d = migrated.marketDao()
        assertEquals(12.0, d.getProductById(7)!!.quantity, 0.0)
        assertEquals(24, migrated.openHelper.readableDatabase.version)
        assertEquals(7, d.getProductIdByAnyBarcode("478"))
        assertEquals(2.0, d.getAllSalesOnce().single().quantity, 0.0)
        assertEquals(4000.0, d.getAllDebtorsOnce().single().remainingDebt, 0.0)
        assertEquals(12500.0, d.getStoreInfo().first()!!.usdRate, 0.0)
    }

    @Test
    fun databaseLeftAtVersion20WithTwoBranchesOnADateOpensWithTheDaySummed() = runBlocking {
        balance()
        // The current schema, but daily_analytics keyed by date and branch as version 20 had it
        val creates = app.database.openHelper.writableDatabase.query("SELECT sql FROM sqlite_master WHERE sql IS NOT NULL " +
            "AND name NOT LIKE 'sqlite_%' AND name NOT IN ('room_master_table', 'android_metadata', 'daily_analytics')")
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        val file = closeAndDeleteDatabase()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            creates.forEach(db::execSQL)
            db.execSQL("CREATE TABLE daily_analytics (date INTEGER NOT NULL, branchId INTEGER, totalSales REAL NOT NULL DEFAULT 0.0, totalProfit REAL NOT NULL DEFAULT 0.0, totalProductsSold REAL NOT NULL DEFAULT 0.0, totalTransactions INTEGER NOT NULL DEFAULT 0, cashSales REAL NOT NULL DEFAULT 0.0, cardSales REAL NOT NULL DEFAULT 0.0, debtSales REAL NOT NULL DEFAULT 0.0, currency TEXT NOT NULL DEFAULT 'UZS', PRIMARY KEY (date, branchId))")
            db.execSQL("INSERT INTO daily_analytics VALUES (86400000, 1, 6000, 2000, 2, 1, 6000, 0, 0, 'UZS')")
            db.execSQL("INSERT INTO daily_analytics VALUES (86400000, 2, 9000, 2000, 1, 1, 0, 9000, 0, 'UZS')")
            db.version = 20
        }
        val day = AppDatabaseCompanion.getInstance().marketDao().getDailyAnalytics().first().single()
        assertEquals(listOf(15000.0, 4000.0, 6000.0, 9000.0), listOf(day.totalSales, day.totalProfit, day.cashSales, day.cardSales))
        assertEquals(2, day.totalTransactions)
    }

    @Test
    fun locationMoveThatFailsOnTheLogLeavesNoHalfCopyAndIsNotDropped() {
        val file = closeAndDeleteDatabase()
        File(app.noBackupFilesDir, "mymarket_db").writeText("main")
        File(app.noBackupFilesDir, "mymarket_db-wal").writeText("log")
        File(file.path + "-wal").mkdirs()  // the log's copy cannot be written
        assertTrue(runCatching { migrateDatabaseLocation(app) }.isFailure)
        assertTrue(!file.exists())
    }

    @Test
    fun cartPaidByDebtWritesSalesStockBalanceAndOneDebtor() = runBlocking {
        val before = balance()
        addProduct(1, "Non", 2000.0, 3000.0, 10.0)
        addProduct(2, "Sut", 7000.0, 9000.0, 5.0)
        val cart = listOf(CartItem(1, "Non", 2.0, 3000.0, "dona"), CartItem(2, "Sut", 1.0, 9000.0, "litr"))
        app.repository.processCartSale(cart, 1, "debt", "Ali", "+998901234567", null, null, 5000.0, 0, 0.0)

        val sales = dao.getAllSalesOnce()
        assertEquals(listOf(6000.0, 9000.0), sales.map { it.totalPrice })
        assertTrue(sales.all { it.paymentType == "debt" })
        assertEquals(8.0, dao.getProductById(1)!!.quantity, 0.0)
        assertEquals(4.0, dao.getProductById(2)!!.quantity, 0.0)
        val after = dao.getBalanceOnce()!!
        assertEquals(before.recoveredInvestment + 5000.0, after.recoveredInvestment, 0.0)
        assertEquals(before.expectedRevenue + 10000.0, after.expectedRevenue, 0.0)
        val debtor = dao.getAllDebtorsOnce().single()
        assertEquals(15000.0, debtor.totalDebt, 0.0)
        assertEquals(10000.0, debtor.remainingDebt, 0.0)
        val history = dao.getDebtorHistory(debtor.localId).first().single()
        assertEquals("debt_added", history.eventType)
        assertEquals(10000.0, history.newDebt, 0.0)
    }

    @Test
    fun cartLineAskingMoreThanStockFailsAndWritesNoSale() = runBlocking {
        balance()
        addProduct(1, "Non", 2000.0, 3000.0, 10.0)
        addProduct(2, "Sut", 7000.0, 9000.0, 5.0)
        val cart = listOf(CartItem(1, "Non", 2.0, 3000.0, "dona"), CartItem(2, "Sut", 6.0, 9000.0, "litr"))
        val error = runCatching { app.repository.processCartSale(cart, 1, "cash", null, null, null, null, 0.0, 0, 0.0) }
            .exceptionOrNull()
        assertEquals("Zaxira yetarli emas: Sut", error?.message)
        assertTrue(dao.getAllSalesOnce().isEmpty())
        assertEquals(10.0, dao.getProductById(1)!!.quantity, 0.0)
    }
}
