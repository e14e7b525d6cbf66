/*
 * Keeps the app's local store in one Room DAO, covering products and their extra barcodes, stock
 * levels, sales, balances, branches, debtors, returns, transfers, shifts, promotions, templates
 * and daily analytics. Methods that return Flow are observed: Room re-runs the query and emits
 * again whenever a table it reads changes, while suspend methods read or write once. Most queries
 * take an optional branchId, where null turns the branch filter off and a value keeps only rows of
 * that branch. Records that are sent elsewhere follow one pattern: read the rows with isSynced =
 * 0, then mark each one synced by id, for sales and debtors together with its remoteId. Product
 * lists hide rows flagged isDeleted or isArchived, and daily figures are either stored in
 * daily_analytics or summed straight from the sales table.
 */
package uz.hyperteo.local.ar.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import uz.hyperteo.local.ar.data.local.entity.ActivityLogEntity
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.BranchEntity
import uz.hyperteo.local.ar.data.local.entity.CashierSalesSummary
import uz.hyperteo.local.ar.data.local.entity.CategoryEntity
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorHistoryEntity
import uz.hyperteo.local.ar.data.local.entity.DefectiveProductEntity
import uz.hyperteo.local.ar.data.local.entity.InventoryCheckEntity
import uz.hyperteo.local.ar.data.local.entity.InventoryCheckItemEntity
import uz.hyperteo.local.ar.data.local.entity.OrderEntity
import uz.hyperteo.local.ar.data.local.entity.ProductBarcodeEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductPriceHistoryEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTemplateEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTimelineEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.ProfitLossData
import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionProductEntity
import uz.hyperteo.local.ar.data.local.entity.QuickInventoryEntity
import uz.hyperteo.local.ar.data.local.entity.ReturnEntity
import uz.hyperteo.local.ar.data.local.entity.ReturnItemEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.data.local.entity.ShiftAssignmentEntity
import uz.hyperteo.local.ar.data.local.entity.ShiftEntity
import uz.hyperteo.local.ar.data.local.entity.StoreInfoEntity
import uz.hyperteo.local.ar.data.local.entity.SupplierEntity
import uz.hyperteo.local.ar.data.local.entity.TemplateVariantEntity
import uz.hyperteo.local.ar.data.local.entity.TopProductData
import uz.hyperteo.local.ar.data.local.entity.TransferEntity
import uz.hyperteo.local.ar.data.local.entity.TrashEntity
import uz.hyperteo.local.ar.data.local.entity.UserEntity

/**
 * Room supplies the implementation of every method in this interface and checks each query's SQL
 * against the entity tables when the project is built, so renaming a column breaks the build
 * rather than failing at runtime.
 */
@Dao
interface MarketDao {

    // --- PRODUCT BARCODES ---
    @Query("SELECT * FROM product_barcodes")
    fun getAllProductBarcodes(): Flow<List<ProductBarcodeEntity>>

    /**
     * This looks only in the product_barcodes table and never reads the barcode column of
     * products. It returns null when nothing matches. If one barcode is linked to several
     * products, LIMIT 1 with no ORDER BY returns whichever id SQLite reads first.
     */
    @Query("SELECT productId FROM product_barcodes WHERE barcode = :barcode LIMIT 1")
    suspend fun getProductIdByAnyBarcode(barcode: String): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProductBarcodes(barcodes: List<ProductBarcodeEntity>)

    /**
     * This removes every extra barcode of one product. Calling it before insertProductBarcodes
     * replaces the product's whole set; the REPLACE strategy alone would only overwrite rows whose
     * key collides and would leave stale ones behind.
     */
    @Query("DELETE FROM product_barcodes WHERE productId = :productId")
    suspend fun deleteBarcodesForProduct(productId: Int)
// --- PRODUCTS ---
    @Query("SELECT * FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) ORDER BY salePrice DESC")
    fun getAllProducts(branchId: Int? = null): Flow<List<ProductEntity>>

    /**
     * This lists archived rows whether or not they are also soft-deleted, unlike the active list
     * above, which drops both kinds. No order is requested.
     */
    @Query("SELECT * FROM products WHERE isArchived = 1 AND (:branchId IS NULL OR branchId = :branchId)")
    fun getArchivedProducts(branchId: Int? = null): Flow<List<ProductEntity>>

    /**
     * This matches only the products.barcode column. Barcodes stored in product_barcodes are
     * reached through getProductIdByAnyBarcode instead.
     */
    @Query("SELECT * FROM products WHERE barcode = :barcode LIMIT 1")
    suspend fun getProductByBarcode(barcode: String): ProductEntity?

    @Query("SELECT * FROM products WHERE id = :productId")
    suspend fun getProductById(productId: Int): ProductEntity?

    // Minus qilish uchun sodda funksiyalar
    @Query("UPDATE products SET quantity = quantity - :qty WHERE id = :productId")
    suspend fun decreaseStock(productId: Int, qty: Double)

    /**
     * REPLACE makes SQLite delete any row with the same key and insert the new one. The stored row
     * then holds exactly the fields of the passed entity; nothing is merged from the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity)

    /**
     * Room runs the list insert in one transaction, and each row that conflicts is replaced as in
     * insertProduct.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(products: List<ProductEntity>)

    @Update
    suspend fun updateProduct(product: ProductEntity)

    /**
     * This is a hard delete that removes the row for good. softDeleteProduct only sets flags,
     * which restoreProduct can undo.
     */
    @Delete
    suspend fun deleteProduct(product: ProductEntity)

    /**
     * This returns every row, including deleted and archived ones, with no branch filter, and
     * reads it once rather than as a Flow.
     */
    @Query("SELECT * FROM products")
    suspend fun getAllProductsOnce(): List<ProductEntity>

    /**
     * This returns the largest id, or null when the table is empty. Example: with ids 1, 4 and 7
     * it returns 7.
     */
    @Query("SELECT MAX(id) FROM products")
    suspend fun getMaxProductId(): Int?

    // --- SOFT DELETE (MUSORXONA) ---
    @Query("UPDATE products SET isDeleted = 1, deletedAt = :deletedAt WHERE id = :productId")
    suspend fun softDeleteProduct(productId: Int, deletedAt: Long = System.currentTimeMillis())

    /**
     * This clears isDeleted and deletedAt together but leaves isArchived as it is. A product that
     * was also archived stays out of the active product list after it is restored.
     */
    @Query("UPDATE products SET isDeleted = 0, deletedAt = NULL WHERE id = :productId")
    suspend fun restoreProduct(productId: Int)

    // --- STOCK AND INVENTORY ---

    @Query("UPDATE products SET quantity = quantity + :qty WHERE id = :productId")
    suspend fun increaseStock(productId: Int, qty: Double)

    /**
     * The default conflict strategy is ABORT, so inserting a row whose key already exists throws
     * instead of overwriting it.
     */
    @Insert
    suspend fun addQuickInventory(inventory: QuickInventoryEntity)

    /**
     * The newest count comes first.
     */
    @Query("SELECT * FROM quick_inventory ORDER BY countedAt DESC")
    fun getQuickInventoryHistory(): Flow<List<QuickInventoryEntity>>

    /**
     * Rows with a null minStockLevel never match, because of the IS NOT NULL test. Example:
     * quantity 3 with level 5 is listed, quantity 5 with level 5 is listed, and quantity 2 with no
     * level is not. The lowest quantity is listed first.
     */
    @Query("SELECT * FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) AND minStockLevel IS NOT NULL AND quantity <= minStockLevel ORDER BY quantity ASC")
    fun getLowStockProducts(branchId: Int? = null): Flow<List<ProductEntity>>

    /**
     * Because the test is quantity <= 0, negative quantities match as well. Nothing in
     * decreaseStock stops a quantity from falling below zero.
     */
    @Query("SELECT * FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) AND quantity <= 0 ORDER BY name ASC")
    fun getOutOfStockProducts(branchId: Int? = null): Flow<List<ProductEntity>>

    /**
     * This keeps only rows whose expiryDate is strictly before thresholdTime. Items that have
     * already expired are included, because their date is also below any later threshold. Rows
     * without an expiryDate never match. The soonest date comes first.
     */
    @Query("SELECT * FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) AND expiryDate IS NOT NULL AND expiryDate < :thresholdTime ORDER BY expiryDate ASC")
    fun getExpiringProducts(thresholdTime: Long, branchId: Int? = null): Flow<List<ProductEntity>>

    /**
     * The WHERE clause is the same as in getLowStockProducts. Keep the two in step, or the count
     * and the list will disagree.
     */
    @Query("SELECT COUNT(*) FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) AND minStockLevel IS NOT NULL AND quantity <= minStockLevel")
    suspend fun getLowStockCount(branchId: Int? = null): Int

    /**
     * The WHERE clause is the same as in getOutOfStockProducts, so negative quantities are counted
     * too.
     */
    @Query("SELECT COUNT(*) FROM products WHERE isDeleted = 0 AND isArchived = 0 AND (:branchId IS NULL OR branchId = :branchId) AND quantity <= 0")
    suspend fun getOutOfStockCount(branchId: Int? = null): Int

    @Update
    suspend fun updateCategory(category: CategoryEntity)

    /**
     * This returns the SQLite rowid of the newly inserted row. With REPLACE, a conflicting row is
     * removed first, so the id refers to the fresh row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(category: CategoryEntity): Long

    @Delete
    suspend fun deleteCategory(category: CategoryEntity)

    @Query("SELECT * FROM categories ORDER BY name ASC")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun getCategoryById(id: Int): CategoryEntity?

    // --- SALES ---
    @Query("SELECT * FROM sales WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY timestamp DESC")
    fun getAllSales(branchId: Int? = null): Flow<List<SaleEntity>>

    /**
     * This reads all sales of every branch once, with no order.
     */
    @Query("SELECT * FROM sales")
    suspend fun getAllSalesOnce(): List<SaleEntity>

    /**
     * This returns the new row id. The default ABORT strategy throws if the key already exists.
     */
    @Insert
    suspend fun insertSale(sale: SaleEntity): Long

    /**
     * This looks up the sale by its localId column.
     */
    @Query("SELECT * FROM sales WHERE localId = :saleId")
    suspend fun getSaleById(saleId: Long): SaleEntity?

    @Query("DELETE FROM sales WHERE localId = :localId")
    suspend fun deleteSale(localId: Long)

    /**
     * This returns the sale with the largest timestamp for the product, or null if the product was
     * never sold.
     */
    @Query("SELECT * FROM sales WHERE productId = :productId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestSaleForProduct(productId: Int): SaleEntity?

    // --- BALANCE ---
    @Query("SELECT * FROM balance WHERE (:branchId IS NULL OR branchId = :branchId) LIMIT 1")
    suspend fun getBalanceOnce(branchId: Int? = null): BalanceEntity?

    @Query("SELECT * FROM balance WHERE (:branchId IS NULL OR branchId = :branchId) LIMIT 1")
    fun getBalance(branchId: Int? = null): Flow<BalanceEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBalance(balance: BalanceEntity)

    /**
     * This returns the rowid of the inserted or replaced branch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBranch(branch: BranchEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBranches(branches: List<BranchEntity>)

    /**
     * Branches are ordered alphabetically by branchName.
     */
    @Query("SELECT * FROM branches ORDER BY branchName ASC")
    fun getAllBranches(): Flow<List<BranchEntity>>

    /**
     * The two ids are separate arguments, so the local and remote ids do not need to be equal. If
     * one row matches on localId and another on remoteId, LIMIT 1 without ORDER BY picks one of
     * them.
     */
    @Query("SELECT * FROM branches WHERE localId = :localId OR remoteId = :remoteId LIMIT 1")
    suspend fun getBranchById(localId: Long, remoteId: Int): BranchEntity?

    @Update
    suspend fun updateBranch(branch: BranchEntity)

    @Delete
    suspend fun deleteBranch(branch: BranchEntity)

    @Update
    suspend fun updateBalance(balance: BalanceEntity)

    /**
     * This is a plain batch insert, so a key clash aborts it. Room runs the batch in one
     * transaction, so none of the rows stays stored.
     */
    @Insert
    suspend fun insertPriceHistory(history: List<ProductPriceHistoryEntity>)

    /**
     * The newest price change comes first.
     */
    @Query("SELECT * FROM product_price_history WHERE productId = :productId ORDER BY timestamp DESC")
    fun getProductPriceHistory(productId: Int): Flow<List<ProductPriceHistoryEntity>>

    // --- TIMELINE ---
    @Insert
    suspend fun insertTimelineEvent(event: ProductTimelineEntity)

    /**
     * The newest event comes first.
     */
    @Query("SELECT * FROM product_timeline WHERE productId = :productId ORDER BY timestamp DESC")
    fun getProductTimeline(productId: Int): Flow<List<ProductTimelineEntity>>

    // --- INVENTORY CHECK ---
    @Query("SELECT * FROM inventory_checks WHERE (:branchId IS NULL OR branchId = :branchId) AND checkDate >= :startTime ORDER BY checkDate DESC")
    fun getAllInventoryChecks(
        branchId: Int? = null, 
        startTime: Long = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000) // Default: oxirgi 30 kun
    ): Flow<List<InventoryCheckEntity>>

    /**
     * This returns null when no check has that id.
     */
    @Query("SELECT * FROM inventory_checks WHERE id = :checkId")
    suspend fun getInventoryCheckById(checkId: Long): InventoryCheckEntity?

    @Insert
    suspend fun insertInventoryCheck(check: InventoryCheckEntity): Long

    @Update
    suspend fun updateInventoryCheck(check: InventoryCheckEntity)

    /**
     * This streams every item of one check and emits again when items are inserted or updated.
     */
    @Query("SELECT * FROM inventory_check_items WHERE checkId = :checkId")
    fun getInventoryCheckItems(checkId: Long): Flow<List<InventoryCheckItemEntity>>

    @Insert
    suspend fun insertInventoryCheckItem(item: InventoryCheckItemEntity)

    @Update
    suspend fun updateInventoryCheckItem(item: InventoryCheckItemEntity)

    @Insert
    suspend fun insertInventoryCheckItems(items: List<InventoryCheckItemEntity>)

    /**
     * The single insert aborts on a duplicate key, while insertDefectiveProducts below replaces
     * the existing row.
     */
    @Insert
    suspend fun insertDefectiveProduct(defective: DefectiveProductEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDefectiveProducts(defectives: List<DefectiveProductEntity>)

    /**
     * The newest record comes first. A null branchId returns records of all branches.
     */
    @Query("SELECT * FROM defective_products WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY createdAt DESC")
    fun getAllDefectiveProducts(branchId: Int? = null): Flow<List<DefectiveProductEntity>>

    @Query("SELECT * FROM defective_products WHERE productId = :productId ORDER BY createdAt DESC")
    fun getDefectivesByProduct(productId: Int): Flow<List<DefectiveProductEntity>>

    @Delete
    suspend fun deleteDefectiveProduct(defective: DefectiveProductEntity)

    /**
     * Users are ordered by descending id, so the highest local id comes first.
     */
    @Query("SELECT * FROM users WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY id DESC")
    fun getAllUsers(branchId: Int? = null): Flow<List<UserEntity>>

    /**
     * The same value is compared with both id and remoteId, so the caller can pass either kind of
     * id.
     */
    @Query("SELECT * FROM users WHERE id = :id OR remoteId = :id")
    suspend fun getUserById(id: Int): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<UserEntity>)

    /**
     * This returns null when the users table is empty.
     */
    @Query("SELECT MAX(id) FROM users")
    suspend fun getMaxUserId(): Int?

    // --- LOGS ---
    @Query("SELECT * FROM activity_logs WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY timestamp DESC")
    fun getAllLogs(branchId: Int? = null): Flow<List<ActivityLogEntity>>

    @Insert
    suspend fun insertLog(log: ActivityLogEntity)

    /**
     * Only logs with isSynced = 0 are returned. markLogSynced or deleteLog then takes each one out
     * of this result.
     */
    @Query("SELECT * FROM activity_logs WHERE isSynced = 0")
    suspend fun getUnsyncedLogs(): List<ActivityLogEntity>

    @Query("UPDATE activity_logs SET isSynced = 1 WHERE id = :logId")
    suspend fun markLogSynced(logId: Long)

    @Query("DELETE FROM activity_logs WHERE id = :logId")
    suspend fun deleteLog(logId: Long)

    // --- DEBTORS ---
    @Query("SELECT * FROM debtors WHERE status != 'paid' AND (:branchId IS NULL OR branchId = :branchId) ORDER BY localId DESC")
    fun getAllActiveDebtors(branchId: Int? = null): Flow<List<DebtorEntity>>

    /**
     * The test is an exact, case-sensitive match on 'paid' under SQLite's default BINARY
     * collation, so a status of 'Paid' does not match.
     */
    @Query("SELECT * FROM debtors WHERE status = 'paid'")
    suspend fun getPaidDebtors(): List<DebtorEntity>

    /**
     * This deletes every paid debtor in all branches. Entries in debtor_history keep their
     * debtorId unless deleteDebtorHistoryByDebtorId is called as well.
     */
    @Query("DELETE FROM debtors WHERE status = 'paid'")
    suspend fun deletePaidDebtors()

    @Query("SELECT * FROM debtors")
    suspend fun getAllDebtorsOnce(): List<DebtorEntity>

    /**
     * This returns the new localId row id, which getDebtorById and markDebtorSynced take.
     */
    @Insert
    suspend fun insertDebtor(debtor: DebtorEntity): Long

    @Update
    suspend fun updateDebtor(debtor: DebtorEntity)

    @Query("SELECT * FROM debtors WHERE isSynced = 0")
    suspend fun getUnsyncedDebtors(): List<DebtorEntity>

    /**
     * The flag and the remoteId are written in one statement, so a debtor never shows as synced
     * without its remote id.
     */
    @Query("UPDATE debtors SET isSynced = 1, remoteId = :remoteId WHERE localId = :localId")
    suspend fun markDebtorSynced(localId: Long, remoteId: Int)

    /**
     * This reads the unsynced sales that markSaleSynced later flags one by one.
     */
    @Query("SELECT * FROM sales WHERE isSynced = 0")
    suspend fun getUnsyncedSales(): List<SaleEntity>

    /**
     * As with debtors, the flag and the remoteId are set together for the sale matching localId.
     */
    @Query("UPDATE sales SET isSynced = 1, remoteId = :remoteId WHERE localId = :localId")
    suspend fun markSaleSynced(localId: Long, remoteId: Int)

    @Query("SELECT * FROM debtors WHERE localId = :debtId")
    suspend fun getDebtorById(debtId: Long): DebtorEntity?

    @Query("DELETE FROM debtors WHERE localId = :localId")
    suspend fun deleteDebtor(localId: Long)

    /**
     * REPLACE overwrites an existing trash row that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrash(trash: TrashEntity)

    /**
     * currentTime is bound once, when the Flow is created. Items that expire later stay in the
     * emitted list until the trash table changes or the Flow is collected again.
     */
    @Query("SELECT * FROM trash WHERE expiresAt > :currentTime ORDER BY deletedAt DESC")
    fun getAllTrash(currentTime: Long = System.currentTimeMillis()): Flow<List<TrashEntity>>

    @Query("SELECT * FROM trash WHERE id = :trashId")
    suspend fun getTrashById(trashId: Long): TrashEntity?

    @Query("DELETE FROM trash WHERE id = :trashId")
    suspend fun deleteTrashItem(trashId: Long)

    /**
     * The comparison is strict, so an item whose expiresAt equals currentTime is not deleted here.
     * It is also not shown by getAllTrash, which needs expiresAt > currentTime.
     */
    @Query("DELETE FROM trash WHERE expiresAt < :currentTime")
    suspend fun deleteExpiredTrash(currentTime: Long = System.currentTimeMillis())

    // --- DEBTOR HISTORY ---
    @Insert
    suspend fun insertDebtorHistory(history: DebtorHistoryEntity)

    @Query("SELECT * FROM debtor_history WHERE debtorId = :debtorId ORDER BY timestamp DESC")
    fun getDebtorHistory(debtorId: Long): Flow<List<DebtorHistoryEntity>>

    @Query("SELECT * FROM debtor_history ORDER BY timestamp DESC")
    fun getAllDebtorHistory(): Flow<List<DebtorHistoryEntity>>

    /**
     * This matches debtorName exactly, with case and spacing counting, so history rows stored
     * under a differently written name are left out.
     */
    @Query("SELECT * FROM debtor_history WHERE debtorName = :customerName ORDER BY timestamp DESC")
    fun getDebtorHistoryByCustomer(customerName: String): Flow<List<DebtorHistoryEntity>>

    /**
     * This removes all history rows of one debtor; deleteDebtor does not do this itself.
     */
    @Query("DELETE FROM debtor_history WHERE debtorId = :debtorId")
    suspend fun deleteDebtorHistoryByDebtorId(debtorId: Long)

    @Query("DELETE FROM debtor_history WHERE id = :historyId")
    suspend fun deleteDebtorHistory(historyId: Long)

    // --- ORDERS ---
    @Insert
    suspend fun insertOrder(order: OrderEntity): Long

    @Insert
    suspend fun insertOrders(orders: List<OrderEntity>)

    @Query("SELECT * FROM orders WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY createdAt DESC")
    fun getAllOrders(branchId: Int? = null): Flow<List<OrderEntity>>

    /**
     * The status must be exactly 'PENDING' in upper case to match.
     */
    @Query("SELECT * FROM orders WHERE status = 'PENDING' AND (:branchId IS NULL OR branchId = :branchId) ORDER BY createdAt DESC")
    fun getPendingOrders(branchId: Int? = null): Flow<List<OrderEntity>>

    @Update
    suspend fun updateOrder(order: OrderEntity)

    /**
     * updatedAt is written with the update time whatever the new status is, and directorApproved
     * takes the value of approved.
     */
    @Query("UPDATE orders SET status = :status, updatedAt = :updatedAt, directorApproved = :approved WHERE id = :orderId")
    suspend fun updateOrderStatus(orderId: Long, status: String, approved: Boolean, updatedAt: Long = System.currentTimeMillis())

    // --- STORE & REPORTS ---
    @Query("SELECT SUM(totalPrice) FROM sales WHERE timestamp >= :dayStart AND (:branchId IS NULL OR branchId = :branchId)")
    fun getTodayTotalSales(dayStart: Long, branchId: Int? = null): Flow<Double?>

    /**
     * SUM over no rows gives SQL NULL, so this profit query emits null rather than 0 when there is
     * no sale since dayStart, and so does the total-sales query above. There is no upper bound on
     * timestamp.
     */
    @Query("SELECT SUM(profit) FROM sales WHERE timestamp >= :dayStart AND (:branchId IS NULL OR branchId = :branchId)")
    fun getTodayTotalProfit(dayStart: Long, branchId: Int? = null): Flow<Double?>

    // --- CASHIER STATS ---
    @Query("""
        SELECT cashierId, 
               COUNT(*) as salesCount, 
               SUM(totalPrice) as totalSales, 
               SUM(profit) as totalProfit,
               SUM(CASE WHEN paymentType = 'CASH' THEN totalPrice ELSE 0 END) as cashSales,
               SUM(CASE WHEN paymentType = 'CARD' THEN totalPrice ELSE 0 END) as cardSales,
               SUM(CASE WHEN paymentType = 'DEBT' THEN totalPrice ELSE 0 END) as debtSales
        FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId)
        GROUP BY cashierId 
        ORDER BY totalSales DESC
    """)
    /**
     * One row per cashierId. Each payment column
     * sums only rows with that exact paymentType, so other types appear only in totalSales.
     * Example: sales of 100 CASH and 50 CARD give totalSales 150, cashSales 100, cardSales 50.
     */
    fun getAllSalesByCashier(branchId: Int? = null): Flow<List<CashierSalesSummary>>

    /**
     * This is the same per-cashier grouping as getAllSalesByCashier, with one more condition:
     * timestamp >= dayStart. There is no end bound, so any sale stamped after dayStart counts.
     */
    @Query("""
        SELECT cashierId, 
               COUNT(*) as salesCount, 
               SUM(totalPrice) as totalSales, 
               SUM(profit) as totalProfit,
               SUM(CASE WHEN paymentType = 'CASH' THEN totalPrice ELSE 0 END) as cashSales,
               SUM(CASE WHEN paymentType = 'CARD' THEN totalPrice ELSE 0 END) as cardSales,
               SUM(CASE WHEN paymentType = 'DEBT' THEN totalPrice ELSE 0 END) as debtSales
        FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :dayStart
        GROUP BY cashierId 
        ORDER BY totalSales DESC
    """)
    fun getTodaySalesByCashier(dayStart: Long, branchId: Int? = null): Flow<List<CashierSalesSummary>>

    /**
     * Only one row is read. The Flow emits null while store_info is empty.
     */
    @Query("SELECT * FROM store_info LIMIT 1")
    fun getStoreInfo(): Flow<StoreInfoEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStoreInfo(info: StoreInfoEntity)

    @Update
    suspend fun updateStoreInfo(info: StoreInfoEntity)

    /**
     * This clears every row of store_info, after which getStoreInfo emits null.
     */
    @Query("DELETE FROM store_info")
    suspend fun deleteStoreInfo()

    // --- TRANSFERS ---
    @Insert
    suspend fun insertTransfer(transfer: TransferEntity): Long

    /**
     * A transfer appears for a branch whether that branch is the sender or the receiver.
     */
    @Query("SELECT * FROM transfers WHERE (fromBranchId = :branchId OR toBranchId = :branchId) ORDER BY createdAt DESC")
    fun getTransfersForBranch(branchId: Int): Flow<List<TransferEntity>>

    @Query("SELECT * FROM transfers ORDER BY createdAt DESC")
    fun getAllTransfers(): Flow<List<TransferEntity>>

    // --- BRANCHES & DISCOUNTS ---
    
    @Query("SELECT * FROM branches WHERE branchDiscountPercent > 0 AND branchDiscountActiveUntil > :now")
    fun getBranchesWithActiveDiscount(now: Long): Flow<List<BranchEntity>>

    /**
     * This deletes a variant by primary key and does not change the product's own quantity.
     */
    @Delete
    suspend fun deleteVariant(variant: ProductVariantEntity)

    @Query("DELETE FROM transfers WHERE id = :id")
    suspend fun deleteTransfer(id: Long)

    @Query("SELECT * FROM transfers WHERE isSynced = 0")
    suspend fun getUnsyncedTransfers(): List<TransferEntity>

    /**
     * This sets only the flag; transfers have no remoteId written here.
     */
    @Query("UPDATE transfers SET isSynced = 1 WHERE id = :id")
    suspend fun markTransferSynced(id: Long)

    /**
     * This deletes every sale of every branch. Summary queries that read the sales table, such as
     * the daily, weekly and monthly totals, then find no rows.
     */
    @Query("DELETE FROM sales")
    suspend fun deleteAllSales()

    /**
     * This uses the same strict < test as deleteSalesBeforeDate. Reading with one cutoff and then
     * deleting with the same cutoff touches the same rows, as long as no older sale is inserted in
     * between.
     */
    @Query("SELECT * FROM sales WHERE timestamp < :cutoffTime")
    suspend fun getSalesBeforeDate(cutoffTime: Long): List<SaleEntity>

    @Query("DELETE FROM sales WHERE timestamp < :cutoffTime")
    suspend fun deleteSalesBeforeDate(cutoffTime: Long)

    /**
     * This removes logs older than the cutoff whether or not they were synced.
     */
    @Query("DELETE FROM activity_logs WHERE timestamp < :cutoffTime")
    suspend fun deleteLogsBeforeDate(cutoffTime: Long)

    // --- RETURNS ---
    @Insert
    suspend fun insertReturn(ret: ReturnEntity): Long
    
    /**
     * The newest return comes first.
     */
    @Query("SELECT * FROM returns ORDER BY returnedAt DESC")
    fun getAllReturns(): Flow<List<ReturnEntity>>

    @Query("SELECT * FROM returns WHERE id = :returnId")
    suspend fun getReturnById(returnId: Long): ReturnEntity?

    @Query("DELETE FROM returns WHERE id = :returnId")
    suspend fun deleteReturn(returnId: Long)

    @Insert
    suspend fun insertReturnItem(item: ReturnItemEntity)
    
    @Query("SELECT * FROM return_items WHERE returnId = :returnId")
    fun getReturnItems(returnId: Long): Flow<List<ReturnItemEntity>>

    /**
     * The subquery collects the ids of every return made against the sale, so items from several
     * returns come back together.
     */
    @Query("SELECT * FROM return_items WHERE returnId IN (SELECT id FROM returns WHERE saleId = :saleId)")
    suspend fun getReturnItemsForSale(saleId: Long): List<ReturnItemEntity>

    /**
     * A result of 0 means no return has been recorded for the sale.
     */
    @Query("SELECT COUNT(*) FROM returns WHERE saleId = :saleId")
    suspend fun getReturnCountForSale(saleId: Long): Int

    @Query("SELECT * FROM returns WHERE isSynced = 0")
    suspend fun getUnsyncedReturns(): List<ReturnEntity>

    @Query("UPDATE returns SET isSynced = 1 WHERE id = :returnId")
    suspend fun markReturnSynced(returnId: Long)

    // --- ANALYTICS ---
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDailyAnalytics(analytics: DailyAnalyticsEntity)
    
    /**
     * date must equal the stored value exactly, so callers need to pass it in the same form it was
     * inserted with. With a null branchId, the row of any branch for that date can come back.
     */
    @Query("SELECT * FROM daily_analytics WHERE date = :date AND (:branchId IS NULL OR branchId = :branchId) LIMIT 1")
    suspend fun getDailyAnalyticsByDate(date: Long, branchId: Int? = null): DailyAnalyticsEntity?
    
    @Query("SELECT * FROM daily_analytics WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY date DESC")
    fun getDailyAnalytics(branchId: Int? = null): Flow<List<DailyAnalyticsEntity>>

    /**
     * This overwrites the totals of rows that already exist. If no row exists for the date,
     * nothing happens, so insertDailyAnalytics has to create the row first. With a null branchId,
     * the rows of every branch for that date receive the same values.
     */
    @Query("""
        UPDATE daily_analytics 
        SET totalSales = :sales, totalProfit = :profit, totalProductsSold = :productsSold,
            cashSales = :cashSales, cardSales = :cardSales, debtSales = :debtSales
        WHERE date = :date AND (:branchId IS NULL OR branchId = :branchId)
    """)
    suspend fun updateDailyAnalytics(
        date: Long,
        sales: Double,
        profit: Double,
        productsSold: Double,
        cashSales: Double,
        cardSales: Double,
        debtSales: Double,
        branchId: Int? = null
    )

    // Mavjud qiymatlarga farqni qo'shadi
    @Query("""
        UPDATE daily_analytics 
        SET totalSales = totalSales + :salesDelta, totalProfit = totalProfit + :profitDelta,
            totalProductsSold = totalProductsSold + :productsSoldDelta, cashSales = cashSales + :cashSalesDelta,
            cardSales = cardSales + :cardSalesDelta, debtSales = debtSales + :debtSalesDelta
        WHERE date = :date AND (:branchId IS NULL OR branchId = :branchId)
    """)
    /**
     * This adds each delta to the stored value. Example: totalSales 500 with salesDelta 120
     * becomes 620, and a delta of -50 lowers it to 450. As with the overwrite, a missing row is
     * left untouched, and a null branchId changes every branch's row for the date.
     */
    suspend fun updateDailyAnalyticsDelta(
        date: Long,
        salesDelta: Double,
        profitDelta: Double,
        productsSoldDelta: Double,
        cashSalesDelta: Double,
        cardSalesDelta: Double,
        debtSalesDelta: Double,
        branchId: Int? = null
    )
    
    /**
     * The test is strict, so the row stamped exactly at cutoffDate is kept.
     */
    @Query("DELETE FROM daily_analytics WHERE date < :cutoffDate")
    suspend fun deleteDailyAnalyticsBeforeDate(cutoffDate: Long)
    
    /**
     * The window is [date, date + 86400000), one day in milliseconds. Example: date 0 covers
     * timestamps 0 through 86399999, and 86400000 falls into the next day.
     */
    @Query("""
        SELECT SUM(totalPrice) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :date AND timestamp < :date + 86400000
    """)
    suspend fun getDailySalesTotal(date: Long, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :date AND timestamp < :date + 86400000
    """)
    /**
     * This sums profit over the same one-day window as getDailySalesTotal.
     */
    suspend fun getDailyProfit(date: Long, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(totalPrice - profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :date AND timestamp < :date + 86400000
    """)
    /**
     * Cost is totalPrice minus profit per sale. Example: 100 sold at 40 profit gives 60.
     */
    suspend fun getDailyCost(date: Long, branchId: Int? = null): Double
    
    @Query("""
        SELECT COUNT(*) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :date AND timestamp < :date + 86400000
    """)
    /**
     * COUNT always returns a number, so a day with no sales gives 0.
     */
    suspend fun getDailySalesCount(date: Long, branchId: Int? = null): Int
    
    /**
     * The range is half-open, [startDate, endDate), and its length is whatever the caller passes;
     * nothing here limits it to seven days.
     */
    @Query("""
        SELECT SUM(totalPrice) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :startDate AND timestamp < :endDate
    """)
    suspend fun getWeeklySalesTotal(startDate: Long, endDate: Long, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :startDate AND timestamp < :endDate
    """)
    /**
     * This sums profit over the same half-open [startDate, endDate) range.
     */
    suspend fun getWeeklyProfit(startDate: Long, endDate: Long, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(totalPrice - profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :startDate AND timestamp < :endDate
    """)
    /**
     * Same half-open range, with cost = totalPrice - profit.
     */
    suspend fun getWeeklyCost(startDate: Long, endDate: Long, branchId: Int? = null): Double
    
    /**
     * month must be written as a four-digit year, a dash and a two-digit month, to match
     * strftime('%Y-%m'). Timestamps are turned into seconds by integer division by 1000 and read
     * as UTC, so sales near midnight local time can fall into the neighbouring month.
     */
    @Query("""
        SELECT SUM(totalPrice) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND strftime('%Y-%m', datetime(timestamp/1000, 'unixepoch')) = :month
    """)
    suspend fun getMonthlySalesTotal(month: String, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND strftime('%Y-%m', datetime(timestamp/1000, 'unixepoch')) = :month
    """)
    /**
     * This sums profit with the same UTC month matching as the sales total.
     */
    suspend fun getMonthlyProfit(month: String, branchId: Int? = null): Double
    
    @Query("""
        SELECT SUM(totalPrice - profit) FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND strftime('%Y-%m', datetime(timestamp/1000, 'unixepoch')) = :month
    """)
    /**
     * Same UTC month matching, with cost = totalPrice - profit.
     */
    suspend fun getMonthlyCost(month: String, branchId: Int? = null): Double
    
    // Top mahsulotlar (eng ko'p sotilgan)
    @Query("""
        SELECT productId, (SELECT name FROM products WHERE products.id = sales.productId) as productName, 
               SUM(quantity) as totalQuantity, 
               SUM(totalPrice) as totalRevenue,
               SUM(profit) as totalProfit
        FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :startDate AND timestamp < :endDate
        GROUP BY productId 
        ORDER BY totalRevenue DESC
        LIMIT 10
    """)
    /**
     * Grouped by productId and ranked by revenue, not quantity, keeping at most 10. productName
     * comes from the products table.
     */
    suspend fun getTopSellingProducts(startDate: Long, endDate: Long, branchId: Int? = null): List<TopProductData>
    
    // Zarar-foyda tahlili (kunlik)
    @Query("""
        SELECT DATE(timestamp/1000, 'unixepoch') as date,
               SUM(totalPrice) as revenue,
               SUM(totalPrice - profit) as cost,
               SUM(profit) as profit
        FROM sales 
        WHERE (:branchId IS NULL OR branchId = :branchId) AND timestamp >= :startDate AND timestamp < :endDate
        GROUP BY DATE(timestamp/1000, 'unixepoch')
        ORDER BY date DESC
    """)
    /**
     * Sales are grouped by their UTC calendar date, with the latest day first. Days without sales
     * produce no row. Example: sales of 100 with profit 40 and 50 with profit 10 on one day give
     * revenue 150, cost 100 and profit 50.
     */
    suspend fun getProfitLossAnalysis(startDate: Long, endDate: Long, branchId: Int? = null): List<ProfitLossData>
    
    // --- VARIANTS ---
    @Query("SELECT * FROM product_variants WHERE productId = :productId ORDER BY variantName")
    fun getVariantsForProduct(productId: Int): Flow<List<ProductVariantEntity>>
    
    /**
     * Variants are ordered by ascending id, which keeps the insertion order when ids are
     * generated.
     */
    @Query("SELECT * FROM product_variants ORDER BY id ASC")
    fun getAllVariants(): Flow<List<ProductVariantEntity>>
    
    @Query("SELECT * FROM product_variants WHERE id = :variantId")
    suspend fun getVariantById(variantId: Long): ProductVariantEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVariant(variant: ProductVariantEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVariants(variants: List<ProductVariantEntity>)
    
    @Update
    suspend fun updateVariant(variant: ProductVariantEntity)
    
    /**
     * This lowers only the variant's quantity. The parent product's quantity changes only through
     * decreaseStock. As with products, the value can go below zero.
     */
    @Query("UPDATE product_variants SET quantity = quantity - :qty WHERE id = :variantId")
    suspend fun decreaseVariantStock(variantId: Long, qty: Double)
    
    /**
     * This removes every variant of a product; deleteProduct does not remove them itself.
     */
    @Query("DELETE FROM product_variants WHERE productId = :productId")
    suspend fun deleteVariantsForProduct(productId: Int)
    
    // --- SUPPLIERS ---
    @Query("SELECT * FROM suppliers WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY name ASC")
    fun getAllSuppliers(branchId: Int? = null): Flow<List<SupplierEntity>>
    
    @Query("SELECT * FROM suppliers WHERE id = :supplierId")
    suspend fun getSupplierById(supplierId: Long): SupplierEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSupplier(supplier: SupplierEntity): Long
    
    @Update
    suspend fun updateSupplier(supplier: SupplierEntity)
    
    @Delete
    suspend fun deleteSupplier(supplier: SupplierEntity)
    
    // --- SHIFTS ---
    @Query("SELECT * FROM shifts WHERE (:branchId IS NULL OR branchId = :branchId) ORDER BY startTime DESC")
    fun getAllShifts(branchId: Int? = null): Flow<List<ShiftEntity>>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShift(shift: ShiftEntity): Long
    
    @Update
    suspend fun updateShift(shift: ShiftEntity)
    
    @Delete
    suspend fun deleteShift(shift: ShiftEntity)
    
    /**
     * Only shifts with isActive = 1 are counted, across all branches when branchId is null.
     */
    @Query("SELECT COUNT(*) FROM shifts WHERE isActive = 1 AND (:branchId IS NULL OR branchId = :branchId)")
    suspend fun getActiveShiftCount(branchId: Int? = null): Int
    
    @Query("SELECT * FROM shift_assignments WHERE shiftId = :shiftId ORDER BY assignedAt DESC")
    fun getShiftAssignments(shiftId: Long): Flow<List<ShiftAssignmentEntity>>
    
    /**
     * This takes assignments made in the one-day window starting at date. A null shiftId turns the
     * shift filter off. Rows are sorted by shift and then by assignment time.
     */
    @Query("SELECT * FROM shift_assignments WHERE assignedAt >= :date AND assignedAt < :date + 86400000 AND (:shiftId IS NULL OR shiftId = :shiftId) ORDER BY shiftId, assignedAt")
    fun getAssignmentsForDate(date: Long, shiftId: Long? = null): Flow<List<ShiftAssignmentEntity>>
    
    @Insert
    suspend fun insertShiftAssignment(assignment: ShiftAssignmentEntity)
    
    @Delete
    suspend fun deleteShiftAssignment(assignment: ShiftAssignmentEntity)

    // --- PROMOTIONS ---
    @Query("SELECT * FROM promotions ORDER BY startDate DESC")
    fun getAllPromotions(): Flow<List<PromotionEntity>>
    
    /**
     * Both ends are inclusive. Example: a promotion whose endDate equals now is still returned,
     * while one with isActive = 0 is never returned, whatever its dates.
     */
    @Query("SELECT * FROM promotions WHERE isActive = 1 AND startDate <= :now AND endDate >= :now")
    fun getActivePromotions(now: Long): Flow<List<PromotionEntity>>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPromotion(promotion: PromotionEntity): Long
    
    @Update
    suspend fun updatePromotion(promotion: PromotionEntity)
    
    @Delete
    suspend fun deletePromotion(promotion: PromotionEntity)
    
    @Query("SELECT * FROM promotion_products WHERE promotionId = :promotionId")
    fun getPromotionProducts(promotionId: Long): Flow<List<PromotionProductEntity>>
    
    @Query("SELECT * FROM promotion_products")
    fun getAllPromotionProducts(): Flow<List<PromotionProductEntity>>

    /**
     * This returns the promotion links of one product, whether or not those promotions are active.
     */
    @Query("SELECT * FROM promotion_products WHERE productId = :productId")
    suspend fun getPromotionsForProduct(productId: Int): List<PromotionProductEntity>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPromotionProduct(link: PromotionProductEntity)
    
    /**
     * This removes the product links of one promotion but leaves the promotions row itself.
     */
    @Query("DELETE FROM promotion_products WHERE promotionId = :promotionId")
    suspend fun deletePromotionProducts(promotionId: Long)

    /**
     * This unlinks a product from every promotion without touching the promotions themselves.
     */
    @Query("DELETE FROM promotion_products WHERE productId = :productId")
    suspend fun deleteProductFromAllPromotions(productId: Int)

    // --- PRODUCT TEMPLATES ---
    @Query("SELECT * FROM product_templates ORDER BY category, name")
    fun getAllProductTemplates(): Flow<List<ProductTemplateEntity>>

    /**
     * Templates are ordered by category and then by name within each category.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProductTemplate(template: ProductTemplateEntity): Long

    @Update
    suspend fun updateProductTemplate(template: ProductTemplateEntity)

    @Delete
    suspend fun deleteProductTemplate(template: ProductTemplateEntity)

    // --- TEMPLATE VARIANTS ---
    @Query("SELECT * FROM template_variants WHERE templateId = :templateId ORDER BY name ASC")
    fun getTemplateVariants(templateId: Int): Flow<List<TemplateVariantEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTemplateVariant(variant: TemplateVariantEntity)

    @Update
    suspend fun updateTemplateVariant(variant: TemplateVariantEntity)

    @Delete
    suspend fun deleteTemplateVariant(variant: TemplateVariantEntity)

    /**
     * This removes all variants of a template; deleteProductTemplate does not remove them itself.
     */
    @Query("DELETE FROM template_variants WHERE templateId = :templateId")
    suspend fun deleteTemplateVariantsByTemplateId(templateId: Int)

    // --- ARXIVLASH ---
    @Query("UPDATE products SET isArchived = 1 WHERE id = :productId")
    suspend fun archiveProduct(productId: Int)

    /**
     * This clears only isArchived. A product that is also soft-deleted stays hidden from the
     * active product list.
     */
    @Query("UPDATE products SET isArchived = 0 WHERE id = :productId")
    suspend fun unarchiveProduct(productId: Int)
}
