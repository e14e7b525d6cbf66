/*
 * Holds the app's view-model state over local Room data: repository and DAO flows are exposed as
 * properties, a cart lives in memory, and every write is launched in viewModelScope. The optional
 * preferences and context change behaviour: without them, settings come from fixed single-value
 * flows, the user id is 1, strings use their fallbacks, and import and export report failure.
 * Construction seeds a balance row, product templates and, when a shop name was saved, a store. A
 * sale goes from addToCart into the cart flow, and the UI passes that list to sellCart. sellCart
 * converts it to the store currency before repository.processCartSale.
 */
package uz.hyperteo.local.ar.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.LocalAuthManager
import uz.hyperteo.local.ar.data.local.dao.MarketDao
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.BranchEntity
import uz.hyperteo.local.ar.data.local.entity.CategoryEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.InventoryCheckItemEntity
import uz.hyperteo.local.ar.data.local.entity.OrderEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTemplateEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.ReturnItemEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.data.local.entity.ShiftEntity
import uz.hyperteo.local.ar.data.local.entity.StoreInfoEntity
import uz.hyperteo.local.ar.data.local.entity.TransferEntity
import uz.hyperteo.local.ar.data.local.entity.TrashEntity
import uz.hyperteo.local.ar.data.local.entity.UserEntity
import uz.hyperteo.local.ar.data.repository.MarketRepository
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.DataExportManager
import uz.hyperteo.local.ar.utils.DataImportManager
import uz.hyperteo.local.ar.utils.ExportResult
import uz.hyperteo.local.ar.utils.ImportResult
import uz.hyperteo.local.ar.utils.convertCurrency

/**
 * Both extra dependencies default to null, so the class can be built from the repository and DAO
 * alone. Each of its features then checks for null before using them.
 */
class SalesViewModelLocal(
    private val repository: MarketRepository,
    private val dao: MarketDao,
    private val appPreferences: AppPreferences? = null,
    private val context: Context? = null
) : ViewModel() {

    private val appContext: Context? = context?.applicationContext  // For accessing SharedPrefs
    /**
     * Null whenever no context is passed, which makes currentUserId fall back to 1.
     */
    private val authManager: LocalAuthManager? = appContext?.let { LocalAuthManager(it, dao) }

    /**
     * These flows are built once at construction and shared by every collector of this instance.
     */
    val balance = repository.getBalance(null)
    val products = repository.getProducts(null)
    val allProducts = repository.getAllProducts(null)
    val lowStockProducts = repository.getLowStockProducts(null)
    /**
     * The seven-day offset is Int arithmetic of 604,800,000 ms, which fits in Int before being
     * added to the Long clock. The horizon is fixed at construction time, not recomputed on each
     * emission.
     */
    val expiringProducts = repository.getExpiringProducts(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, null)
    val archivedProducts = repository.getArchivedProducts(null)
    /**
     * A getter, unlike the other properties, so each access calls dao.getAllSales() again and
     * returns a new flow.
     */
    val sales: Flow<List<SaleEntity>> get() = dao.getAllSales()

    /**
     * Consecutive emissions with equal lists are dropped, so collectors see only changed debtor
     * lists.
     */
    val debtors = repository.getDebtors(null).distinctUntilChanged()

    val storeInfo = repository.getStoreInfo()
    val dailyAnalytics = repository.getDailyAnalytics()
    val staff = repository.getAllActiveStaff()
    val allVariants = dao.getAllVariants()
    val allProductBarcodes = repository.getAllProductBarcodes()
    val allPromotions = repository.getAllPromotions()
    val activePromotions = repository.getActivePromotions()
    val allPromotionProducts = repository.getAllPromotionProducts()
    val defectiveProducts = repository.getDefectiveProducts(null)

    // Savat holatini boshqarish / Cart logic
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())
    /**
     * Read-only view of the cart; only addToCart, removeFromCart and clearCart replace its value.
     * sellCart neither reads nor clears it.
     */
    val cart: StateFlow<List<CartItem>> = _cart

    val logs = repository.getLogs(null)
    val branches = repository.getBranches()
    val shifts = repository.getShifts(null)
    val orders = repository.getOrders(null)
    val allReturns = repository.getAllReturns()
    val allTransfers = repository.getAllTransfers()
    val trash = repository.getTrash()

    val categories = dao.getAllCategories()
    val productTemplates = dao.getAllProductTemplates()

    /**
     * Each fallback is a flowOf that emits one fixed value and completes, so first() on it returns
     * immediately.
     */
    val numberFormat = appPreferences?.numberFormat ?: flowOf("uzbek")

    // Currency rates & settings
    val exchangeRateUsd = appPreferences?.exchangeRateUsd ?: flowOf(12600.0)
    val exchangeRateRub = appPreferences?.exchangeRateRub ?: flowOf(140.0)
    val defaultMinStock = appPreferences?.defaultMinStock ?: flowOf(5.0)
    val workHoursEnabled = appPreferences?.workHoursEnabled ?: flowOf(true)
    val workStartMinutes = appPreferences?.workStartMinutes ?: flowOf(480)
    /**
     * These defaults are 480 and 1320 minutes, that is 8 and 22 hours.
     */
    val workEndMinutes = appPreferences?.workEndMinutes ?: flowOf(1320)

    private fun str(resId: Int, fallback: String): String {
        // Uses the context given to the constructor. If there is none, the hard-coded fallback
        // text is returned, so seeded templates still get names.
        return context?.getString(resId) ?: fallback
    }

    suspend fun currentUserId(): Int {
        // Null manager, or no logged-in user, both give id 1.
        return authManager?.getCurrentUser()?.id ?: 1
    }

    private fun storedStoreType(): String {
        // Reads the same "store_prefs" file as storedCurrency. "grocery" is returned both when the
        // key is absent and when there is no context.
        val prefs = appContext?.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)
        return prefs?.getString("store_type", "grocery") ?: "grocery"
    }

    private fun storedCurrency(): String {
        val prefs = appContext?.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)
        // Same pattern as storedStoreType, with "UZS" as the default for a missing key or a
        // missing context.
        return prefs?.getString("currency", "UZS") ?: "UZS"
    }

    init {
        // The three seeding steps run in order in one coroutine. Each step looks at the first
        // emission of its table before writing, so a later construction finds the rows present and
        // writes nothing.
        viewModelScope.launch {
            // Balansni inicializatsiya qilish / Initialize balance if not present
            val balanceEntity = dao.getBalance().firstOrNull()
            // firstOrNull gives null both for a missing row and for a flow that completes without
            // emitting.
            if (balanceEntity == null) {
                dao.insertBalance(BalanceEntity(id = 1, currency = "UZS"))
            }

            // Mahsulot shablonlarini qo'shish / Add default product templates if none exist
            val existingTemplates = dao.getAllProductTemplates().firstOrNull()
            // isNullOrEmpty covers an empty table and a flow that never emitted. Eight templates
            // are then inserted: six water sizes, apple and bread.
            if (existingTemplates.isNullOrEmpty()) {
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_05, "Suv 0.5L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_1, "Suv 1L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_15, "Suv 1.5L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_2, "Suv 2L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_25, "Suv 2.5L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_water_3, "Suv 3L"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_drinks, "Ichimliklar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_apple, "Olma"), str(R.string.unit_kg, "kg"), 0.0, 0.0, str(R.string.category_fruits, "Mevalar")))
                dao.insertProductTemplate(ProductTemplateEntity(0, str(R.string.template_bread, "Non"), str(R.string.unit_pcs, "dona"), 0.0, 0.0, str(R.string.category_bakery, "Non mahsulotlari")))
            }

            // Avtomatik do'kon yaratish / Auto-create store from saved shop preferences
            // If no store exists yet, create it from the saved shop info
            val existingStore = repository.getStoreInfo().firstOrNull()
            // Auto-creation needs both an absent store and preferences. Without preferences no
            // store is made here.
            if (existingStore == null && appPreferences != null) {
                val onboardingShopName = appPreferences.shopName.first()
                val onboardingShopAddress = appPreferences.shopAddress.first()

                // Only create if a shop name is saved
                if (onboardingShopName.isNotBlank()) {
                    // ensureStoreInitialized launches its own coroutine and checks again for an
                    // existing store. This init coroutine does not wait for it.
                    ensureStoreInitialized(onboardingShopName, onboardingShopAddress)
                }
            }
        }
    }

    /**
     * Parsing runs first, outside any transaction. Only a parse result with success true leads to
     * database writes, and onResult is called exactly once on each path.
     */
    fun importArlFile(uri: Uri, onResult: (ImportResult) -> Unit) {
        viewModelScope.launch {
            val ctx = appContext
            val result = if (ctx != null) {
                val importManager = DataImportManager(ctx)
                importManager.importFromArl(uri)
            } else null

            // Wrap in a transaction to ensure atomicity
            if (result != null && result.success) {
                try {
                    // withTransaction on the database instance groups the three insert passes of
                    // importArlFileTransaction. An exception from any insert undoes the whole
                    // import.
                    AppDatabaseCompanion.getInstance().withTransaction {
                        // All imports happen here atomically
                        // If any fails, entire transaction rolls back
                        importArlFileTransaction(this@SalesViewModelLocal, result)
                    }
                } catch (e: Exception) {
                    // The failure result keeps the parsed product, sale and debtor lists, with the
                    // exception message added to the text.
                    onResult(ImportResult(false, "Import xatolik: ${e.message}", result.products, result.sales, result.debtors))
                    // Returns here so that the later onResult does not also report the parse
                    // result as a success.
                    return@launch
                }
            }

            // A committed import hands back the parse result unchanged. A failed parse is passed
            // through as it is, and a missing context becomes a generic failure.
            onResult(result ?: ImportResult(false, "Import xatolik"))
        }
    }

    fun exportArlFile(onResult: (ExportResult) -> Unit) {
        viewModelScope.launch {
            // Three one-shot DAO reads plus the first store emission form a snapshot. The store
            // name is passed as null when no store exists.
            val products = dao.getAllProductsOnce()
            val sales = dao.getAllSalesOnce()
            val debtors = dao.getAllDebtorsOnce()
            val store = storeInfo.firstOrNull()
            val ctx = appContext
            val result = if (ctx != null) {
                val exportManager = DataExportManager(ctx)
                exportManager.exportToArl(products, sales, debtors, store?.storeName)
            } else null
            onResult(result ?: ExportResult(false, "Export xatolik"))
        }
    }

    /**
     * Reads the same three snapshots as exportArlFile but gives no store name to the CSV export.
     */
    fun exportCsvFile(onResult: (ExportResult) -> Unit) {
        viewModelScope.launch {
            val products = dao.getAllProductsOnce()
            val sales = dao.getAllSalesOnce()
            val debtors = dao.getAllDebtorsOnce()
            val ctx = appContext
            val result = if (ctx != null) {
                val exportManager = DataExportManager(ctx)
                exportManager.exportToCsv(products, sales, debtors)
            } else null
            onResult(result ?: ExportResult(false, "Export xatolik"))
        }
    }

    /**
     * Convert prices for all products in the store to a new currency with exchange rates
     */
    fun convertAllProductPrices(
        targetCurrency: String,
        usdRate: Double,
        rubRate: Double,
        onComplete: () -> Unit
    ) {
        // Each product is written with its own updateProduct call rather than in one transaction.
        // Products updated before an exception stay converted.
        viewModelScope.launch {
            try {
                // Only the products emitted by `products` are converted, and only once. Each
                // product's prices and currency field become targetCurrency values.
                val allProducts = products.first()
                allProducts.forEach { product ->
                    val convertedSalePrice = convertCurrency(product.salePrice, product.currency, targetCurrency, usdRate, rubRate)
                    val convertedPurchasePrice = convertCurrency(product.purchasePrice, product.currency, targetCurrency, usdRate, rubRate)
                    val updated = product.copy(
                        salePrice = convertedSalePrice,
                        purchasePrice = convertedPurchasePrice,
                        currency = targetCurrency
                    )
                    repository.updateProduct(updated)
                }
                onComplete()
            } catch (e: Exception) {
                // The error is only printed; onComplete runs on both paths, so the caller cannot
                // tell success from failure.
                e.printStackTrace()
                onComplete()
            }
        }
    }

    /**
     * Does nothing when a store already exists. Otherwise the store type and currency come from
     * "store_prefs" and the owner is the current user id.
     */
    fun ensureStoreInitialized(shopName: String, shopAddress: String) {
        viewModelScope.launch {
            if (repository.getStoreInfo().firstOrNull() != null) return@launch
            val storeType = storedStoreType()
            val currency = storedCurrency()
            val userId = currentUserId()
            repository.createStore(shopName, shopAddress, storeType, currency, userId)
        }
    }

    /**
     * Delegates to repository.processSale with the current user id and a null note. Prices,
     * currency and discount are passed through without conversion.
     */
    fun makeSale(
        productId: Int, quantity: Double, paymentType: String,
        customerName: String? = null, customerPhone: String? = null,
        dueDate: Long? = null, currency: String = "UZS",
        discountAmount: Double = 0.0, discountedTotalPrice: Double = 0.0,
        condition: String = "yaxshi",
        downPayment: Double = 0.0,
        installmentMonths: Int = 0
    ) {
        viewModelScope.launch {
            val userId = currentUserId()
            repository.processSale(
                productId, userId, quantity, paymentType, customerName, customerPhone, currency, dueDate,
                note = null, discountAmount, discountedTotalPrice, condition, downPayment = downPayment, installmentMonths = installmentMonths
            )
        }
    }

    fun sellCart(
        cart: List<CartItem>,
        paymentType: String,
        customerName: String? = null,
        customerPhone: String? = null,
        dueDate: Long? = null,
        installmentMonths: Int = 0,
        downPayment: Double = 0.0,
        manualDiscount: Double = 0.0,
        dialogCurrency: String? = null
    ) {
        // The store currency is taken from the store info first. If there is no store, the first
        // cart item's currency is used, then "UZS". For example, with no store row and a cart
        // starting with a USD item, USD becomes the base.
        viewModelScope.launch {
            // Do'kon valyutasini olish (store currency is the canonical base)
            val storeCurrency = storeInfo.firstOrNull()?.currency ?: cart.firstOrNull()?.currency ?: "UZS"
            // Both rates are read once, at sale time, from their first emission.
            val usdRate = exchangeRateUsd.first()
            val rubRate = exchangeRateRub.first()

            // Savatdagi narxlarni do'kon valyutasiga o'tkazish
            val convertedCart = if (cart.any { it.currency != storeCurrency }) {
                // When any item differs from the store currency, every item is mapped, including
                // those already in the store currency. Each item's unit price and discount are
                // converted together.
                cart.map { item ->
                    item.copy(
                        unitPrice = convertCurrency(item.unitPrice, item.currency, storeCurrency, usdRate, rubRate),
                        discount = convertCurrency(item.discount, item.currency, storeCurrency, usdRate, rubRate),
                        currency = storeCurrency
                    )
                }
            } else cart

            // Dialoglardan kelgan qo'lda kiritilgan summalarni (chegirma, DP) konvertatsiya qilish
            val finalDiscount = if (dialogCurrency != null && dialogCurrency != storeCurrency)
                // The manual amounts are converted only when a dialog currency is given and
                // differs from the store currency. A null dialogCurrency means the amount is taken
                // as already being in the store currency.
                convertCurrency(manualDiscount, dialogCurrency, storeCurrency, usdRate, rubRate)
            else manualDiscount

            // Same rule as the discount. For example, dialogCurrency "UZS" with a UZS store passes
            // downPayment through unchanged.
            val finalDownPayment = if (dialogCurrency != null && dialogCurrency != storeCurrency)
                convertCurrency(downPayment, dialogCurrency, storeCurrency, usdRate, rubRate)
            else downPayment

            val userId = currentUserId()
            // Receives the converted cart and the converted discount and down payment, so
            // processCartSale sees one currency only.
            repository.processCartSale(
                convertedCart, userId, paymentType, customerName, customerPhone,
                dueDate, note = null, downPayment = finalDownPayment,
                installmentMonths = installmentMonths, manualDiscount = finalDiscount
            )
        }
    }

    /**
     * Matching is by productId alone, so an entry for the same product with a different variant is
     * also replaced. The new item goes to the end of the list.
     */
    fun addToCart(item: CartItem) {
        val current = _cart.value.toMutableList()
        // Agar mahsulot bo'lsa, o'chiramiz (yangilaymiz) / If product exists remove old item (updates)
        current.removeAll { it.productId == item.productId }
        // Assigning a new list, not mutating the old one, is what makes the StateFlow emit.
        current.add(item)
        _cart.value = current
    }

    /**
     * With variantName null, every entry for the product is removed. Otherwise only the entry
     * whose variant name matches is removed.
     */
    fun removeFromCart(productId: Int, variantName: String? = null) {
        val current = _cart.value.toMutableList()
        // Variant nomi bo'yicha ham o'chirish (agar berilsa)
        current.removeAll { it.productId == productId && (variantName == null || it.variantName == variantName) }
        _cart.value = current
    }

    fun clearCart() {
        _cart.value = emptyList()
    }

    fun addProduct(product: ProductEntity) {
        viewModelScope.launch {
            // Quantities above 1,000,000,000,000 are lowered to that value; lower and negative
            // quantities pass unchanged.
            val cappedProduct = product.copy(quantity = product.quantity.coerceAtMost(1_000_000_000_000.0))
            repository.addProduct(cappedProduct)
        }
    }

    /** Products keep the ids they are given, so a new one takes the next free id. */
    suspend fun nextProductId(): Int = (dao.getMaxProductId() ?: 0) + 1

    /**
     * Applies the same quantity cap as addProduct before the update.
     */
    fun updateProduct(product: ProductEntity) {
        viewModelScope.launch {
            val cappedProduct = product.copy(quantity = product.quantity.coerceAtMost(1_000_000_000_000.0))
            repository.updateProduct(cappedProduct)
        }
    }

    fun saveProductBarcodes(productId: Int, barcodes: List<String>) {
        viewModelScope.launch {
            repository.saveProductBarcodes(productId, barcodes)
        }
    }

    /**
     * The callback runs in viewModelScope, which uses the main dispatcher, with whatever id the
     * DAO lookup returns.
     */
    fun findProductIdByAnyBarcode(barcode: String, onResult: (Int?) -> Unit) {
        viewModelScope.launch {
            onResult(dao.getProductIdByAnyBarcode(barcode))
        }
    }

    fun deleteProduct(product: ProductEntity) {
        viewModelScope.launch { repository.deleteProduct(product) }
    }

    fun archiveProduct(productId: Int) {
        viewModelScope.launch { repository.archiveProduct(productId) }
    }

    fun unarchiveProduct(productId: Int) {
        viewModelScope.launch { repository.unarchiveProduct(productId) }
    }

    /**
     * The acting user is the current user, not a caller argument, unlike payDebt, which takes
     * userId explicitly.
     */
    fun deleteDebtor(debtor: DebtorEntity) {
        viewModelScope.launch { repository.deleteDebtor(debtor.localId, currentUserId(), null) }
    }

    fun payDebt(debtorId: Long, amount: Double, userId: Int) {
        viewModelScope.launch {
            repository.payDebt(debtorId, amount, userId, null)
        }
    }

    fun updateDebtorLastReminderSent(debtorId: Long, timestamp: Long) {
        viewModelScope.launch {
            // Reads the debtor and writes it back with only lastReminderSent changed. When no
            // debtor has that id, nothing is written.
            val debtor = dao.getDebtorById(debtorId)
            debtor?.let {
                val updateDebtor = it.copy(lastReminderSent = timestamp)
                dao.updateDebtor(updateDebtor)
            }
        }
    }

    fun moveToTrash(entityType: String, entityId: Int, entityName: String, entityData: String, deletedBy: Int) {
        viewModelScope.launch {
            // Only these five fields are set; every other TrashEntity field keeps its default.
            repository.moveToTrash(TrashEntity(
                entityType = entityType,
                entityId = entityId,
                entityName = entityName,
                entityData = entityData,
                deletedBy = deletedBy
            ))
        }
    }

    fun createOrder(order: OrderEntity) {
        viewModelScope.launch { repository.createOrder(order) }
    }

    fun addStaff(name: String, surname: String, phone: String, role: String) {
        viewModelScope.launch {
            // New staff get id 0, an empty pin and the current time as creation time.
            val staff = UserEntity(
                id = 0,
                name = name,
                surname = surname,
                phone = phone,
                pin = "",
                role = role,
                createdAt = System.currentTimeMillis()
            )
            repository.addStaff(staff)
        }
    }

    fun updateStaff(user: UserEntity) {
        viewModelScope.launch { repository.updateStaff(user) }
    }

    fun deactivateStaff(staffId: Int) {
        viewModelScope.launch { repository.deactivateStaff(staffId) }
    }

    // The staff member whose sales the staff screen shows, and each cashier's totals
    val selectedCashierId = MutableStateFlow<Int?>(null)
    /**
     * These flows are shared with the staff screen; selectCashier is the only method here that
     * sets the selection, which starts as null.
     */
    val salesByCashier = dao.getAllSalesByCashier()
    fun selectCashier(staffId: Int?) { selectedCashierId.value = staffId }

    fun updateStoreInfo(info: StoreInfoEntity, convertFromCurrency: String? = null, usdRate: Double = 0.0, rubRate: Double = 0.0) {
        // The store info is written first and unconditionally. Price and debt conversion follow
        // only when a source currency is given and differs from the new currency.
        viewModelScope.launch {
            // Update store info
            dao.updateStoreInfo(info)

            // If currency changed, convert all product prices
            if (!convertFromCurrency.isNullOrEmpty() && convertFromCurrency != info.currency) {
                // Each product is converted from its own currency field, not from
                // convertFromCurrency, which only triggers the pass. Both rates default to 0.0 and
                // are passed to convertCurrency as given.
                val allProducts = dao.getAllProductsOnce()
                allProducts.forEach { product ->
                    val newSalePrice = convertCurrency(product.salePrice, product.currency, info.currency, usdRate, rubRate)
                    val newPurchasePrice = convertCurrency(product.purchasePrice, product.currency, info.currency, usdRate, rubRate)
                    // Like the debtors below, products get both their amounts and their currency.
                    dao.updateProduct(product.copy(
                        salePrice = newSalePrice,
                        purchasePrice = newPurchasePrice,
                        currency = info.currency
                    ))
                }

                // Convert all debtor debts
                val allDebtors = dao.getAllDebtorsOnce()
                // Every debtor's totalDebt is converted the same way, from the debtor's own
                // currency to the new store currency.
                allDebtors.forEach { debtor ->
                    val newDebt = convertCurrency(debtor.totalDebt, debtor.currency, info.currency, usdRate, rubRate)
                    dao.updateDebtor(debtor.copy(
                        totalDebt = newDebt,
                        currency = info.currency
                    ))
                }
            }
        }
    }

    fun savePromotion(promotion: PromotionEntity, productIds: List<Int>) {
        viewModelScope.launch { repository.savePromotion(promotion, productIds) }
    }

    fun deletePromotion(promotion: PromotionEntity) {
        viewModelScope.launch { repository.deletePromotion(promotion) }
    }

    fun togglePromotionActive(promotion: PromotionEntity) {
        // The flag is flipped relative to the instance passed in, not a fresh read from the
        // database.
        viewModelScope.launch { dao.updatePromotion(promotion.copy(isActive = !promotion.isActive)) }
    }

    fun saveVariants(productId: Int, variants: List<ProductVariantEntity>) {
        viewModelScope.launch {
            // Delete-then-insert replaces the product's variant set. An empty list leaves the
            // product with no variants.
            dao.deleteVariantsForProduct(productId)
            if (variants.isNotEmpty()) dao.insertVariants(variants)
        }
    }

    /**
     * Returns a snapshot, the first emission of the variant flow, rather than a stream.
     */
    suspend fun getVariantsForProduct(productId: Int): List<ProductVariantEntity> {
        return dao.getVariantsForProduct(productId).first()
    }

    fun updateVariant(variant: ProductVariantEntity) {
        viewModelScope.launch { dao.updateVariant(variant) }
    }

    fun processReturn(saleId: Long, items: List<ReturnItemEntity>, reason: String) {
        viewModelScope.launch {
            repository.processReturn(saleId, items, reason)
        }
    }

    /**
     * These getters return repository flows directly; nothing is launched until a caller collects
     * them.
     */
    fun getPromotionProducts(promotionId: Long) = repository.getPromotionProducts(promotionId)
    fun getReturnItems(returnId: Long) = repository.getReturnItems(returnId)

    fun addCategory(category: CategoryEntity) { viewModelScope.launch { dao.insertCategory(category) } }
    fun updateCategory(category: CategoryEntity) { viewModelScope.launch { dao.updateCategory(category) } }
    fun deleteCategory(category: CategoryEntity) { viewModelScope.launch { dao.deleteCategory(category) } }

    fun addProductTemplate(template: ProductTemplateEntity) { viewModelScope.launch { dao.insertProductTemplate(template) } }
    /**
     * Delete sales older than specified days
     */
    fun deleteSalesData(daysAgo: Int) {
        viewModelScope.launch {
            runDeleteSalesData(daysAgo)
        }
    }

    private suspend fun runDeleteSalesData(daysAgo: Int) {
        // The 24L makes the product Long. For example, daysAgo = 30 gives 2,592,000,000 ms, a
        // value above the Int range, subtracted from the current time as the cutoff.
        dao.deleteSalesBeforeDate(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000)
    }

    // The writes of importArlFile's transaction: the parsed rows as they are
    private suspend fun importArlFileTransaction(vm: SalesViewModelLocal, result: ImportResult) {
        // vm is the same instance that calls this. Products are inserted in bulk, then sales and
        // debtors row by row. Everything runs inside the caller's transaction.
        vm.dao.insertProducts(result.products)
        result.sales.forEach { vm.dao.insertSale(it) }
        result.debtors.forEach { vm.dao.insertDebtor(it) }
    }

    fun updateProductTemplate(template: ProductTemplateEntity) { viewModelScope.launch { dao.updateProductTemplate(template) } }
    fun deleteProductTemplate(template: ProductTemplateEntity) { viewModelScope.launch { dao.deleteProductTemplate(template) } }

    fun getProductTimeline(productId: Int) = repository.getProductTimeline(productId)
    fun getDebtorHistoryByCustomer(customerName: String) = dao.getDebtorHistoryByCustomer(customerName)

    fun getInventoryCheckItems(checkId: Long) = repository.getInventoryCheckItems(checkId)

    /**
     * Suspends until the repository returns the id of the new check, which getInventoryCheckItems
     * and completeInventoryCheck then take.
     */
    suspend fun startInventoryCheck(userId: Int, userName: String): Long = repository.startInventoryCheck(userId, userName)

    fun updateCheckItem(item: InventoryCheckItemEntity) {
        viewModelScope.launch { repository.updateCheckItem(item) }
    }

    fun completeInventoryCheck(checkId: Long) {
        viewModelScope.launch { repository.completeInventoryCheck(checkId) }
    }

    fun deleteBranch(branch: BranchEntity) {
        viewModelScope.launch { repository.deleteBranch(branch) }
    }

    fun updateBranch(branch: BranchEntity) {
        viewModelScope.launch { repository.updateBranch(branch) }
    }

    fun addBranch(branch: BranchEntity) {
        viewModelScope.launch { repository.addBranch(branch) }
    }

    fun createShift(shift: ShiftEntity) {
        viewModelScope.launch { repository.createShift(shift) }
    }

    fun approveOrder(orderId: Long) {
        viewModelScope.launch { repository.approveOrder(orderId) }
    }

    fun markOrderSmsSent(orderId: Long) {
        viewModelScope.launch { repository.markOrderSmsSent(orderId) }
    }

    fun createTransfer(transfer: TransferEntity) {
        viewModelScope.launch { repository.createTransfer(transfer) }
    }

    fun restoreFromTrash(trashId: Long) {
        viewModelScope.launch { repository.restoreFromTrash(trashId) }
    }

    /**
     * Calls the repository directly, without the existing-store check that ensureStoreInitialized
     * makes.
     */
    suspend fun createStore(storeName: String, location: String, storeType: String, currency: String, userId: Int) = repository.createStore(storeName, location, storeType, currency, userId)

    /**
     * Collects all store data into a map.
     */
    suspend fun exportAllData(): Map<String, Any> = repository.exportAllData()
}
