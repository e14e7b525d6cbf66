package uz.hyperteo.local.ar.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Rebuilds daily_analytics so that date alone is the primary key and branchId becomes NOT NULL
 * DEFAULT 0. This replaces the composite key (date, branchId) that the earlier steps created.
 */
val MIGRATION_20_21 = object : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The new table gets a temporary name because the old table must stay readable for the
        // copy that follows. IF NOT EXISTS means an existing daily_analytics_new is reused rather
        // than raising an error.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS daily_analytics_new (
                date INTEGER NOT NULL,
                branchId INTEGER NOT NULL DEFAULT 0,
                totalSales REAL NOT NULL DEFAULT 0.0,
                totalProfit REAL NOT NULL DEFAULT 0.0,
                totalProductsSold REAL NOT NULL DEFAULT 0.0,
                totalTransactions INTEGER NOT NULL DEFAULT 0,
                cashSales REAL NOT NULL DEFAULT 0.0,
                cardSales REAL NOT NULL DEFAULT 0.0,
                debtSales REAL NOT NULL DEFAULT 0.0,
                currency TEXT NOT NULL DEFAULT 'UZS',
                PRIMARY KEY (date)
            )
            """)
        // COALESCE turns a NULL branchId into 0 so it fits the new NOT NULL column. The key is now
        // date alone, so the rows of one date (several branches, or several NULL-branch rows) are
        // added up into one.
        database.execSQL("INSERT INTO daily_analytics_new (date, branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency) SELECT date, MIN(COALESCE(branchId, 0)), SUM(totalSales), SUM(totalProfit), SUM(totalProductsSold), SUM(totalTransactions), SUM(cashSales), SUM(cardSales), SUM(debtSales), MAX(currency) FROM daily_analytics GROUP BY date")
        // Worked case for the copy above: one date has a row with branchId 3 and totalSales 100
        // and a row with branchId NULL and totalSales 50. These become one row with branchId
        // MIN(3, 0) = 0 and totalSales 150. MAX(currency) keeps the greatest text value when the
        // rows differ. If the INSERT throws, execSQL stops the step here and this DROP is never
        // reached.
        database.execSQL("DROP TABLE daily_analytics")
        // The rename gives the rebuilt table the expected name. DROP TABLE has already removed any
        // indexes of the old table, and this step re-creates none.
        database.execSQL("ALTER TABLE daily_analytics_new RENAME TO daily_analytics")
    }
}

/**
 * Adds plain non-unique indexes on sales, debtors, products, activity_logs and debtor_history.
 * Every statement uses IF NOT EXISTS, so an index that is already present under the same name is
 * left alone.
 */
val MIGRATION_23_24 = object : Migration(23, 24) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // sales was rebuilt with DROP TABLE in the 4→5 and 19→20 steps, which removed whatever
        // indexes it had. These two indexes are created on the rebuilt table.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_sales_timestamp ON sales(timestamp)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_sales_productId ON sales(productId)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtors_status ON debtors(status)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtors_customerName ON debtors(customerName)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtors_isSynced ON debtors(isSynced)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_products_barcode ON products(barcode)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_products_isDeleted ON products(isDeleted)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_products_isArchived ON products(isArchived)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_activity_logs_timestamp ON activity_logs(timestamp)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtor_history_debtorName ON debtor_history(debtorName)")
        // index_debtor_history_debtorId was created in the 16→17 step and dropped in the 19→20
        // step; this line creates it again.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtor_history_debtorId ON debtor_history(debtorId)")
    }
}

/**
 * Adds three nullable pack columns to products with no defaults, so every existing product reads
 * NULL in them until a value is written. addColumnIfMissing skips any of the three that already
 * exist.
 */
val MIGRATION_22_23 = object : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // packSize, packPiecePrice va packPieceBarcode ustunlarini qo'shamiz.
        addColumnIfMissing(database, "products", "packSize", "INTEGER")
        addColumnIfMissing(database, "products", "packPiecePrice", "REAL")
        addColumnIfMissing(database, "products", "packPieceBarcode", "TEXT")
    }
}


/**
 * Moves barcodes into their own table, product_barcodes. One productId may appear on many rows
 * there, but each barcode value may appear on only one row.
 */
val MIGRATION_21_22 = object : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS product_barcodes (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                productId INTEGER NOT NULL,
                barcode TEXT NOT NULL,
                createdAt INTEGER NOT NULL DEFAULT 0
            )
            """)
        // The unique index is built before the copy below, so a duplicate barcode is met by INSERT
        // OR IGNORE during the copy instead of making index creation fail afterwards. If products
        // 4 and 7 share one barcode, only the row SQLite reads first is kept and the other insert
        // is skipped silently. NULL and empty barcodes are not copied, copied rows get createdAt
        // 0, and products.barcode itself stays in place.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_product_barcodes_barcode ON product_barcodes(barcode)")
        // This index is non-unique because one productId can own several barcode rows.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_product_barcodes_productId ON product_barcodes(productId)")
        // Mavjud shtrix-kodlarni yangi jadvalga ko'chiramiz
        database.execSQL("INSERT OR IGNORE INTO product_barcodes (productId, barcode, createdAt) SELECT id, barcode, 0 FROM products WHERE barcode IS NOT NULL AND barcode != ''")
    }
}

/**
 * Creates the quick_inventory and daily_analytics tables. Both use IF NOT EXISTS, so an existing
 * table of either name is kept as it is, whatever columns it has.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {

    // daily_analytics is keyed on (date, branchId) with branchId nullable. SQLite allows NULL in
    // the primary key of such a table and treats each NULL as distinct, so several rows with the
    // same date and a NULL branchId can coexist. The 20→21 step later sums those rows into one.
    override fun migrate(database: SupportSQLiteDatabase) {

        // quick_inventory jadvali
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS quick_inventory (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                productId INTEGER NOT NULL,
                productName TEXT NOT NULL,
                expectedQuantity REAL NOT NULL,
                actualQuantity REAL NOT NULL,
                difference REAL NOT NULL,
                unit TEXT NOT NULL,
                countedAt INTEGER NOT NULL,
                notes TEXT
            )
            """)

        // daily_analytics jadvali
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS daily_analytics (
                date INTEGER NOT NULL,
                branchId INTEGER,
                totalSales REAL NOT NULL DEFAULT 0.0,
                totalProfit REAL NOT NULL DEFAULT 0.0,
                totalProductsSold REAL NOT NULL DEFAULT 0.0,
                totalTransactions INTEGER NOT NULL DEFAULT 0,
                cashSales REAL NOT NULL DEFAULT 0.0,
                cardSales REAL NOT NULL DEFAULT 0.0,
                debtSales REAL NOT NULL DEFAULT 0.0,
                currency TEXT NOT NULL DEFAULT 'UZS',
                PRIMARY KEY (date, branchId)
            )
            """)
    }
}

/**
 * Creates the staff table with a non-unique phone index.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {

        // role defaults to 'cashier' and isActive to 1, so an insert that omits them gets an
        // active cashier. createdAt has no default and must be supplied on every insert.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS staff (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                name TEXT NOT NULL,
                surname TEXT NOT NULL,
                phone TEXT NOT NULL,
                role TEXT NOT NULL DEFAULT 'cashier',
                isActive INTEGER NOT NULL DEFAULT 1,
                createdAt INTEGER NOT NULL
            )
            """)

        // The index is not unique, so two staff rows may share a phone number.
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS index_staff_phone ON staff(phone)"
        )
    }
}

/**
 * Adds length, weight and color with plain ALTER TABLE, which throws if a column already exists.
 * The 8→9 step repeats these three through addColumnIfMissing, which skips any that are present.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE products ADD COLUMN length REAL")
        database.execSQL("ALTER TABLE products ADD COLUMN weight REAL")
        database.execSQL("ALTER TABLE products ADD COLUMN color TEXT")
    }
}

/**
 * Migration 6 → 7.
 * Add promotions tables.
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    // minQuantity and isActive both default to 1. startDate, endDate and createdAt have no
    // default, so every insert must supply them.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS promotions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, type TEXT NOT NULL, value REAL NOT NULL, minQuantity INTEGER NOT NULL DEFAULT 1, startDate INTEGER NOT NULL, endDate INTEGER NOT NULL, isActive INTEGER NOT NULL DEFAULT 1, createdAt INTEGER NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_promotions_isActive ON promotions(isActive)")
        // promotion_products is a link table with one row per promotion–product pair. The next two
        // statements index both sides, so lookups by either id can use an index.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotion_products (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, promotionId INTEGER NOT NULL, productId INTEGER NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_promotion_products_promotionId ON promotion_products(promotionId)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_promotion_products_productId ON promotion_products(productId)")
    }
}

/**
 * Migration 7 → 8.
 * Add returns tables.
 */
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // reason defaults to an empty string. saleId ties a return to a sale and is indexed by the
        // next statement.
        database.execSQL("CREATE TABLE IF NOT EXISTS `returns` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `saleId` INTEGER NOT NULL, `totalAmount` REAL NOT NULL, `reason` TEXT NOT NULL DEFAULT '', `returnedAt` INTEGER NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_returns_saleId ON `returns`(`saleId`)")
        // Each return_items row stores productName, unitPrice and unit next to productId, so a
        // returned line keeps the values written into it when it was created.
        database.execSQL("CREATE TABLE IF NOT EXISTS return_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, returnId INTEGER NOT NULL, productId INTEGER NOT NULL, productName TEXT NOT NULL, quantity REAL NOT NULL, unitPrice REAL NOT NULL, unit TEXT NOT NULL)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_return_items_returnId ON return_items(returnId)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_return_items_productId ON return_items(productId)")
    }
}

/**
 * Migration 8 → 9.
 * Add any missing products columns.
 */
val MIGRATION_8_9 = object : Migration(8, 9) {
    // Each products column is added only when tableHasColumn reports it absent. A database that
    // already has some of them, for example length, weight and color from the 3→4 step, passes
    // without a duplicate-column error. SQLite refuses ADD COLUMN ... NOT NULL without a non-null
    // default, which is why every NOT NULL definition here carries a DEFAULT. Existing rows take
    // that default, for example minStockLevel 5.0 and unit 'piece'.
    override fun migrate(database: SupportSQLiteDatabase) {
        addColumnIfMissing(database, "products", "isArchived", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(database, "products", "hasVariants", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(database, "products", "supplierPhone", "TEXT")
        addColumnIfMissing(database, "products", "length", "REAL")
        addColumnIfMissing(database, "products", "weight", "REAL")
        addColumnIfMissing(database, "products", "color", "TEXT")
        addColumnIfMissing(database, "products", "bagCount", "INTEGER")
        addColumnIfMissing(database, "products", "totalWeight", "REAL")
        addColumnIfMissing(database, "products", "hierarchicalId", "TEXT")
        addColumnIfMissing(database, "products", "size", "TEXT")
        addColumnIfMissing(database, "products", "imageUri", "TEXT")
        addColumnIfMissing(database, "products", "manufacturingDate", "INTEGER")
        addColumnIfMissing(database, "products", "expiryDate", "INTEGER")
        addColumnIfMissing(database, "products", "minStockLevel", "REAL NOT NULL DEFAULT 5.0")
        addColumnIfMissing(database, "products", "category", "TEXT")
        addColumnIfMissing(database, "products", "currency", "TEXT NOT NULL DEFAULT 'UZS'")
        addColumnIfMissing(database, "products", "unit", "TEXT NOT NULL DEFAULT 'piece'")
    }
}

/**
 * Each addColumnIfMissing call stands on its own, so a table that already has some of these
 * columns gains only the rest.
 */
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // ─── store_info: two-way exchange rates ───
        addColumnIfMissing(database, "store_info", "baseCurrency", "TEXT NOT NULL DEFAULT 'UZS'")
        // Existing store_info rows take these defaults as their rates; no statement in this step
        // computes a rate from other data.
        addColumnIfMissing(database, "store_info", "usdRate", "REAL NOT NULL DEFAULT 12500.0")
        addColumnIfMissing(database, "store_info", "rubRate", "REAL NOT NULL DEFAULT 135.0")

        // ─── products: bulk pricing + template ───
        addColumnIfMissing(database, "products", "bulkPrice", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "products", "bulkQuantity", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "products", "templateId", "INTEGER")

        // ─── sales: multi-currency dual tracking ───
        addColumnIfMissing(database, "sales", "baseCurrencyTotalPrice", "REAL NOT NULL DEFAULT 0.0")
        // Existing sales rows get 0.0 in both base-currency columns and 1.0 for exchangeRateUsed.
        // No UPDATE here derives them from totalPrice or profit.
        addColumnIfMissing(database, "sales", "baseCurrencyProfit", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "sales", "exchangeRateUsed", "REAL NOT NULL DEFAULT 1.0")

        // ─── debtors: dual-currency + installments ───
        addColumnIfMissing(database, "debtors", "baseCurrencyTotalDebt", "REAL NOT NULL DEFAULT 0.0")
        // As with sales, existing debtors keep the defaults: 0.0 for both base-currency debts and
        // the down payment, and 0 installment months.
        addColumnIfMissing(database, "debtors", "baseCurrencyRemainingDebt", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "debtors", "installmentMonths", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(database, "debtors", "downPayment", "REAL NOT NULL DEFAULT 0.0")

        // ─── product_variants: bulk price ───
        addColumnIfMissing(database, "product_variants", "bulkPrice", "REAL NOT NULL DEFAULT 0.0")

        // ─── returns: currency-aware ───
        addColumnIfMissing(database, "returns", "baseCurrencyTotalAmount", "REAL NOT NULL DEFAULT 0.0")
        // The returns table was created with backticks in the 7→8 step. addColumnIfMissing quotes
        // the table name the same way, so the bare name returns works here.
        addColumnIfMissing(database, "returns", "exchangeRateUsed", "REAL NOT NULL DEFAULT 1.0")

        // ─── NEW TABLE: product_templates ───
        database.execSQL("CREATE TABLE IF NOT EXISTS product_templates (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, defaultUnit TEXT NOT NULL DEFAULT 'piece', defaultPrice REAL NOT NULL DEFAULT 0.0, defaultCost REAL NOT NULL DEFAULT 0.0, category TEXT, currency TEXT NOT NULL DEFAULT 'UZS')")
    }
}

/**
 * Adds a nullable iconName to products; existing rows read NULL.
 */
val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        addColumnIfMissing(database, "products", "iconName", "TEXT")
    }
}

/**
 * categories puts no unique constraint on name, and createdAt has no default, so every insert must
 * supply createdAt.
 */
val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, iconName TEXT, createdAt INTEGER NOT NULL)")
    }
}

/**
 * Adds hasVariants (default 0) to product_templates and creates template_variants. Its capacity,
 * capacityUnit and price columns take the same defaults as those in product_variants.
 */
val MIGRATION_12_13 = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // product_templates ga hasVariants ustuni
        addColumnIfMissing(database, "product_templates", "hasVariants", "INTEGER NOT NULL DEFAULT 0")

        // template_variants jadvali
        database.execSQL("CREATE TABLE IF NOT EXISTS template_variants (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "templateId INTEGER NOT NULL, " +
                "name TEXT NOT NULL, " +
                "capacity REAL NOT NULL DEFAULT 0.0, " +
                "capacityUnit TEXT NOT NULL DEFAULT 'L', " +
                "purchasePrice REAL NOT NULL DEFAULT 0.0, " +
                "salePrice REAL NOT NULL DEFAULT 0.0, " +
                "createdAt INTEGER NOT NULL)")
        // This index is dropped again by the 19→20 step.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_template_variants_templateId ON template_variants(templateId)")
    }
}

/**
 * Both columns are NOT NULL with defaults, so existing categories read isSpecial 0 and existing
 * promotions read currency 'UZS'.
 */
val MIGRATION_13_14 = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Add categories.isSpecial column
        addColumnIfMissing(database, "categories", "isSpecial", "INTEGER NOT NULL DEFAULT 0")
        // Add promotions.currency column
        addColumnIfMissing(database, "promotions", "currency", "TEXT NOT NULL DEFAULT 'UZS'")
    }
}

val MIGRATION_14_15 = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Remove currency column from product_templates
        // SQLite doesn't support DROP COLUMN in older versions, so we use a safe approach
        try {
            // Any exception is swallowed, whatever its cause, so this step always finishes. Where
            // the drop fails, the currency column simply stays in product_templates.
            database.execSQL("ALTER TABLE product_templates DROP COLUMN currency")
        } catch (e: Exception) {
            // Column may not exist yet — safe to ignore
        }
    }
}

val MIGRATION_15_16 = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Every existing product reads barcodeEnabled 0 and wholesalePrice 0.0 after this step.
        addColumnIfMissing(database, "products", "barcodeEnabled", "INTEGER NOT NULL DEFAULT 0")
        addColumnIfMissing(database, "products", "wholesalePrice", "REAL NOT NULL DEFAULT 0.0")
    }
}

val MIGRATION_16_17 = object : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each debtor_history row records one debt event: the amount, the debt before and after
        // it, and an optional userId. debtorName is stored in the row itself, next to debtorId.
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS debtor_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                debtorId INTEGER NOT NULL,
                debtorName TEXT NOT NULL,
                eventType TEXT NOT NULL,
                amount REAL NOT NULL,
                previousDebt REAL NOT NULL,
                newDebt REAL NOT NULL,
                description TEXT NOT NULL,
                userId INTEGER,
                timestamp INTEGER NOT NULL
            )
        """)
        // This index is dropped by the 19→20 step and re-created under the same name by the 23→24
        // step.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_debtor_history_debtorId ON debtor_history(debtorId)")
    }
}

/**
 * Creates product_variants and adds three columns to products. Each ALTER sits in its own try, so
 * one column that already exists, which makes ALTER throw, does not stop the others.
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // 1. product_variants jadvali (yangi)
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS product_variants (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                productId INTEGER NOT NULL,
                name TEXT NOT NULL,
                variantName TEXT NOT NULL DEFAULT '',
                variantValue TEXT NOT NULL DEFAULT '',
                capacity REAL NOT NULL DEFAULT 0.0,
                capacityUnit TEXT NOT NULL DEFAULT 'L',
                purchasePrice REAL NOT NULL DEFAULT 0.0,
                salePrice REAL NOT NULL DEFAULT 0.0,
                barcode TEXT,
                quantity REAL NOT NULL DEFAULT 0.0,
                imageUri TEXT,
                isActive INTEGER NOT NULL DEFAULT 1,
                createdAt INTEGER NOT NULL DEFAULT 0
            )
            """)

        // 2. products jadvalini yangilash
        try { database.execSQL("ALTER TABLE products ADD COLUMN bagCount INTEGER") } catch (_: Exception) {}
        // Any exception from these ALTERs is discarded. The 8→9 step adds bagCount, totalWeight
        // and hasVariants again through addColumnIfMissing wherever they are absent.
        try { database.execSQL("ALTER TABLE products ADD COLUMN totalWeight REAL") } catch (_: Exception) {}
        try { database.execSQL("ALTER TABLE products ADD COLUMN hasVariants INTEGER NOT NULL DEFAULT 0") } catch (_: Exception) {}
    }
}

/**
 * Adds supplierPhone to products. It then rebuilds daily_analytics when a date column is found,
 * and always rebuilds sales so that quantity becomes REAL.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // 1. products jadvaliga supplierPhone qo'shish (mavjud bo'lsa skip)
        try {
            // The try is needed because plain ADD COLUMN throws on a duplicate column; every
            // exception is discarded here.
            database.execSQL("ALTER TABLE products ADD COLUMN supplierPhone TEXT")
        } catch (_: Exception) { /* Column already exists or other error */ }

        // 2. daily_analytics: date INTEGER ga o'zgartirish
        // Room SQLite da ALTER COLUMN yo'q, shuning uchun jadvalni qayta yaratamiz
        // Check if the date column exists
        val cursor = database.query("PRAGMA table_info('daily_analytics')")
        var isTextDate = false
        while (cursor.moveToNext()) {
            val colName = cursor.getString(1)
            if (colName == "date") {
                isTextDate = true
                break
            }
        }
        cursor.close()

        // When no date column was found, this step leaves daily_analytics untouched.
        if (isTextDate) {
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS daily_analytics_new (
                    date INTEGER NOT NULL,
                    branchId INTEGER,
                    totalSales REAL NOT NULL DEFAULT 0.0,
                    totalProfit REAL NOT NULL DEFAULT 0.0,
                    totalProductsSold REAL NOT NULL DEFAULT 0.0,
                    totalTransactions INTEGER NOT NULL DEFAULT 0,
                    cashSales REAL NOT NULL DEFAULT 0.0,
                    cardSales REAL NOT NULL DEFAULT 0.0,
                    debtSales REAL NOT NULL DEFAULT 0.0,
                    currency TEXT NOT NULL DEFAULT 'UZS',
                    PRIMARY KEY (date, branchId)
                )
                """)
            // CAST(date AS INTEGER) reads the leading digits of a text value: '123abc' becomes
            // 123, and text that starts with no digit becomes 0. If two rows end up with the same
            // date and the same non-NULL branchId, the primary key rejects the copy and this
            // INSERT throws.
            database.execSQL("""
                INSERT INTO daily_analytics_new (date, branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency)
                SELECT CAST(date AS INTEGER), branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency FROM daily_analytics
                """)
            // The drop runs only after the copy has finished. The rename then puts the rebuilt
            // table under the old name.
            database.execSQL("DROP TABLE daily_analytics")
            database.execSQL("ALTER TABLE daily_analytics_new RENAME TO daily_analytics")
        }

        // 3. sales jadvalini yangilash (yangi ustunlar)
        // Room SQLite da to'liq "CREATE" pattern ishlatamiz
        addColumnIfMissing(database, "sales", "remoteId", "INTEGER NOT NULL DEFAULT 0")
        // These columns are added before the sales rebuild because the INSERT ... SELECT below
        // names each of them on the old table; a missing one would make the copy fail with "no
        // such column". Old rows get the defaults, for example condition 'yaxshi' and isSynced 0.
        addColumnIfMissing(database, "sales", "branchId", "INTEGER")
        addColumnIfMissing(database, "sales", "discount", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "sales", "discountedTotalPrice", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "sales", "customerName", "TEXT")
        addColumnIfMissing(database, "sales", "customerPhone", "TEXT")
        addColumnIfMissing(database, "sales", "condition", "TEXT DEFAULT 'yaxshi'")
        addColumnIfMissing(database, "sales", "isSynced", "INTEGER NOT NULL DEFAULT 0")

        // quantity ni REAL ga o'zgartirish (ALTER COLUMN mavjud emas SQLite da)
        // Faqat yangi jadval + INSERT SELECT orqali
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS sales_new (
                localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                remoteId INTEGER NOT NULL DEFAULT 0,
                productId INTEGER NOT NULL,
                cashierId INTEGER NOT NULL,
                branchId INTEGER,
                quantity REAL NOT NULL,
                totalPrice REAL NOT NULL,
                discount REAL NOT NULL DEFAULT 0.0,
                discountedTotalPrice REAL NOT NULL DEFAULT 0.0,
                profit REAL NOT NULL,
                paymentType TEXT NOT NULL,
                currency TEXT NOT NULL DEFAULT 'UZS',
                customerName TEXT,
                customerPhone TEXT,
                condition TEXT DEFAULT 'yaxshi',
                timestamp INTEGER NOT NULL,
                isSynced INTEGER NOT NULL DEFAULT 0
            )
            """)
        // Every row keeps its localId, so each sale keeps its id. CAST(quantity AS REAL) turns an
        // integer 3 into 3.0, and COALESCE gives 'yaxshi' to rows whose condition is NULL.
        // currency is read from the old table but not added above, so it must already exist there.
        database.execSQL("""
            INSERT INTO sales_new (localId, remoteId, productId, cashierId, branchId, quantity, totalPrice, discount, discountedTotalPrice, profit, paymentType, currency, customerName, customerPhone, condition, timestamp, isSynced)
            SELECT localId, remoteId, productId, cashierId, branchId, CAST(quantity AS REAL), totalPrice, discount, discountedTotalPrice, profit, paymentType, currency, customerName, customerPhone, COALESCE(condition, 'yaxshi'), timestamp, isSynced FROM sales
            """)
        // DROP TABLE also removes every index of the old sales table, and sales_new is created
        // with none.
        database.execSQL("DROP TABLE sales")
        database.execSQL("ALTER TABLE sales_new RENAME TO sales")
    }
}

/**
 * Makes no schema change. It exists so that Room has a registered path from version 17 to 18.
 */
val MIGRATION_17_18 = object : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Sxemada o'zgarish yo'q
    }
}

val MIGRATION_18_19 = object : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // condition column must exist in products and sales
        addColumnIfMissing(database, "products", "condition", "TEXT DEFAULT 'yaxshi'")
        // Both calls add condition only where it is missing. The column is nullable with default
        // 'yaxshi', so existing rows read 'yaxshi'.
        addColumnIfMissing(database, "sales", "condition", "TEXT DEFAULT 'yaxshi'")
    }
}

/**
 * Brings each table to the version-20 layout based on whichever columns it currently has. Columns
 * that a copy needs are added first. Then sales and daily_analytics are always rebuilt, and
 * products, debtors, returns and product_variants are rebuilt when older columns are found in
 * them.
 */
val MIGRATION_19_20 = object : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // ============================================================
        // 1. SALES JADVALI: UNIQUE index olib tashlash + yetishmayotgan ustunlar
        // ============================================================
        addColumnIfMissing(database, "sales", "remoteId", "INTEGER NOT NULL DEFAULT 0")
        // This is the same column list as in the 4→5 step. Columns already present are skipped, so
        // the sales copy below finds every column it selects.
        addColumnIfMissing(database, "sales", "branchId", "INTEGER")
        addColumnIfMissing(database, "sales", "discount", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "sales", "discountedTotalPrice", "REAL NOT NULL DEFAULT 0.0")
        addColumnIfMissing(database, "sales", "customerName", "TEXT")
        addColumnIfMissing(database, "sales", "customerPhone", "TEXT")
        addColumnIfMissing(database, "sales", "condition", "TEXT DEFAULT 'yaxshi'")
        addColumnIfMissing(database, "sales", "isSynced", "INTEGER NOT NULL DEFAULT 0")

        // Sales jadvalini qayta yaratish (UNIQUE index olib tashlash)
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS sales_new (
                localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                remoteId INTEGER NOT NULL DEFAULT 0,
                productId INTEGER NOT NULL,
                cashierId INTEGER NOT NULL,
                branchId INTEGER,
                quantity REAL NOT NULL,
                totalPrice REAL NOT NULL,
                discount REAL NOT NULL DEFAULT 0.0,
                discountedTotalPrice REAL NOT NULL DEFAULT 0.0,
                profit REAL NOT NULL,
                paymentType TEXT NOT NULL,
                currency TEXT NOT NULL DEFAULT 'UZS',
                customerName TEXT,
                customerPhone TEXT,
                condition TEXT DEFAULT 'yaxshi',
                timestamp INTEGER NOT NULL,
                isSynced INTEGER NOT NULL DEFAULT 0
            )
            """)
        // As in the 4→5 step, every row keeps its localId. The copy must finish before the DROP
        // below, because the old table is the only source of these rows.
        database.execSQL("""
            INSERT INTO sales_new (localId, remoteId, productId, cashierId, branchId, quantity, totalPrice, discount, discountedTotalPrice, profit, paymentType, currency, customerName, customerPhone, condition, timestamp, isSynced)
            SELECT localId, remoteId, productId, cashierId, branchId, CAST(quantity AS REAL), totalPrice, discount, discountedTotalPrice, profit, paymentType, currency, customerName, customerPhone, COALESCE(condition, 'yaxshi'), timestamp, isSynced FROM sales
            """)
        database.execSQL("DROP TABLE sales")
        database.execSQL("ALTER TABLE sales_new RENAME TO sales")

        // ============================================================
        // 2. DEBTORS JADVALI: downPayment va installmentMonths ustunlari
        // ============================================================
        addColumnIfMissing(database, "debtors", "downPayment", "REAL NOT NULL DEFAULT 0.0")
        // Added before the debtors rebuild in step 10, whose SELECT reads both columns from the
        // old table.
        addColumnIfMissing(database, "debtors", "installmentMonths", "INTEGER NOT NULL DEFAULT 0")

        // ============================================================
        // 3. DAILY_ANALYTICS JADVALI: date INTEGER bilan qayta yaratish
        // ============================================================
        val hasDateColumn = tableHasColumn(database, "daily_analytics", "date")
        // Both probes run before daily_analytics_new is created and before the old table is
        // dropped; once the old table is gone, its columns can no longer be inspected.
        val hasDateStringColumn = tableHasColumn(database, "daily_analytics", "dateString")

        // Yangi jadval yaratish (har doim)
        database.execSQL("""
            CREATE TABLE IF NOT EXISTS daily_analytics_new (
                date INTEGER NOT NULL,
                branchId INTEGER,
                totalSales REAL NOT NULL DEFAULT 0.0,
                totalProfit REAL NOT NULL DEFAULT 0.0,
                totalProductsSold REAL NOT NULL DEFAULT 0.0,
                totalTransactions INTEGER NOT NULL DEFAULT 0,
                cashSales REAL NOT NULL DEFAULT 0.0,
                cardSales REAL NOT NULL DEFAULT 0.0,
                debtSales REAL NOT NULL DEFAULT 0.0,
                currency TEXT NOT NULL DEFAULT 'UZS',
                PRIMARY KEY (date, branchId)
            )
            """)

        // Ma'lumot ko'chirish: agar date ustuni bo'lsa
        if (hasDateColumn) {
            // A date column wins when both columns exist. When neither exists, no rows are copied,
            // and the drop below leaves daily_analytics empty.
            database.execSQL("INSERT INTO daily_analytics_new (date, branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency) SELECT date, branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency FROM daily_analytics")
        } else if (hasDateStringColumn) {
            // Agar dateString ustuni bo'lsa, uni millisekund INTEGER ga o'girish
            database.execSQL("INSERT INTO daily_analytics_new (date, branchId, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency) SELECT CAST(strftime('%s', dateString || ' 00:00:00', 'utc') AS INTEGER) * 1000, NULL, totalSales, totalProfit, totalProductsSold, totalTransactions, cashSales, cardSales, debtSales, currency FROM daily_analytics")
        }
        // In the dateString branch above, ' 00:00:00' is appended to the day string, and
        // strftime('%s', ..., 'utc') treats the result as local midnight and returns Unix seconds
        // in UTC. Multiplying by 1000 gives milliseconds, so 86400 s becomes 86400000. Those rows
        // get a NULL branchId. A string that strftime cannot parse yields NULL, which the NOT NULL
        // date column rejects. This drop runs in every case.
        database.execSQL("DROP TABLE daily_analytics")
        // The composite key (date, branchId) is kept here; the 20→21 step later changes the key to
        // date alone.
        database.execSQL("ALTER TABLE daily_analytics_new RENAME TO daily_analytics")

        // ============================================================
        // 4. PROMOTIONS JADVALI: isSynced ustuni
        // ============================================================
        addColumnIfMissing(database, "promotions", "isSynced", "INTEGER NOT NULL DEFAULT 0")

        // ============================================================
        // 5. RETURNS JADVALI: isSynced va branchId ustunlari
        // ============================================================
        addColumnIfMissing(database, "returns", "isSynced", "INTEGER NOT NULL DEFAULT 0")
        // branchId is nullable, so existing returns read NULL. Both columns are added before step
        // 11, whose copy selects them.
        addColumnIfMissing(database, "returns", "branchId", "INTEGER")

        // ============================================================
        // 6. QUICK_INVENTORY JADVALI: productId index
        // ============================================================
        // Index olib tashlash
        database.execSQL("DROP INDEX IF EXISTS index_quick_inventory_productId")

        // ============================================================
        // 7. TEMPLATE_VARIANTS JADVALI: index
        // ============================================================
        database.execSQL("DROP INDEX IF EXISTS index_template_variants_templateId")

        // ============================================================
        // 8. DEBTOR_HISTORY JADVALI: index
        // ============================================================
        database.execSQL("DROP INDEX IF EXISTS index_debtor_history_debtorId")

        // ============================================================
        // 9. PRODUCTS JADVALI: Yetishmayotgan ustunlarni qo'shish
        // ============================================================
        // Eski bulkPrice ustuni bo'lsa, jadvalni qayta quramiz
        if (tableHasColumn(database, "products", "bulkPrice")) {
            // Runs only when products still has bulkPrice, the column added by the 9→10 step.
            // Every column named in the copy below is first added if absent, with the default
            // shown, so the SELECT can read it. Existing rows get those defaults, for example
            // isSynced 1 and minStockLevel 5.0.
            val newProdCols = listOf(
                "storeId" to "INTEGER", "branchId" to "INTEGER",
                "name" to "TEXT NOT NULL DEFAULT ''", "barcode" to "TEXT",
                "purchasePrice" to "REAL NOT NULL DEFAULT 0.0",
                "salePrice" to "REAL NOT NULL DEFAULT 0.0",
                "quantity" to "REAL NOT NULL DEFAULT 0.0",
                "unit" to "TEXT NOT NULL DEFAULT 'piece'", "category" to "TEXT",
                "imageUri" to "TEXT", "currency" to "TEXT NOT NULL DEFAULT 'UZS'",
                "size" to "TEXT", "hierarchicalId" to "TEXT",
                "length" to "REAL", "weight" to "REAL", "color" to "TEXT",
                "manufacturingDate" to "INTEGER", "expiryDate" to "INTEGER",
                "minStockLevel" to "REAL NOT NULL DEFAULT 5.0",
                "outOfStockDate" to "INTEGER",
                "isArchived" to "INTEGER NOT NULL DEFAULT 0",
                "isDeleted" to "INTEGER NOT NULL DEFAULT 0", "deletedAt" to "INTEGER",
                "hasVariants" to "INTEGER NOT NULL DEFAULT 0", "bagCount" to "INTEGER",
                "totalWeight" to "REAL", "supplierPhone" to "TEXT",
                "iconName" to "TEXT", "barcodeEnabled" to "INTEGER NOT NULL DEFAULT 0",
                "wholesalePrice" to "REAL NOT NULL DEFAULT 0.0",
                "condition" to "TEXT DEFAULT 'yaxshi'",
                "createdAt" to "INTEGER NOT NULL DEFAULT 0",
                "updatedAt" to "INTEGER NOT NULL DEFAULT 0",
                "isSynced" to "INTEGER NOT NULL DEFAULT 1"
            )
            for ((col, type) in newProdCols) {
                addColumnIfMissing(database, "products", col, type)
            }

            // products_new declares NOT NULL columns without defaults and does not list bulkPrice,
            // bulkQuantity or templateId. Those columns, and any other column not named in the
            // copy, are left behind when the old table is dropped. id is INTEGER PRIMARY KEY
            // without AUTOINCREMENT, so it aliases the rowid and copied ids stay as they were.
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS products_new (
                    id INTEGER PRIMARY KEY NOT NULL,
                    storeId INTEGER,
                    branchId INTEGER,
                    name TEXT NOT NULL,
                    barcode TEXT,
                    purchasePrice REAL NOT NULL,
                    salePrice REAL NOT NULL,
                    quantity REAL NOT NULL,
                    unit TEXT NOT NULL,
                    category TEXT,
                    imageUri TEXT,
                    currency TEXT NOT NULL,
                    size TEXT,
                    hierarchicalId TEXT,
                    length REAL,
                    weight REAL,
                    color TEXT,
                    manufacturingDate INTEGER,
                    expiryDate INTEGER,
                    minStockLevel REAL NOT NULL,
                    outOfStockDate INTEGER,
                    isArchived INTEGER NOT NULL,
                    isDeleted INTEGER NOT NULL,
                    deletedAt INTEGER,
                    hasVariants INTEGER NOT NULL,
                    bagCount INTEGER,
                    totalWeight REAL,
                    supplierPhone TEXT,
                    iconName TEXT,
                    barcodeEnabled INTEGER NOT NULL,
                    wholesalePrice REAL NOT NULL,
                    condition TEXT,
                    createdAt INTEGER NOT NULL,
                    updatedAt INTEGER NOT NULL,
                    isSynced INTEGER NOT NULL
                )
                """)
            // A NULL in any source column that is NOT NULL in products_new makes this INSERT
            // throw. The DROP below is then never reached, so the old products table stays.
            database.execSQL("""
                INSERT INTO products_new (id, storeId, branchId, name, barcode, purchasePrice, salePrice, quantity, unit, category, imageUri, currency, size, hierarchicalId, length, weight, color, manufacturingDate, expiryDate, minStockLevel, outOfStockDate, isArchived, isDeleted, deletedAt, hasVariants, bagCount, totalWeight, supplierPhone, iconName, barcodeEnabled, wholesalePrice, condition, createdAt, updatedAt, isSynced)
                SELECT id, storeId, branchId, name, barcode, purchasePrice, salePrice, quantity, unit, category, imageUri, currency, size, hierarchicalId, length, weight, color, manufacturingDate, expiryDate, minStockLevel, outOfStockDate, isArchived, isDeleted, deletedAt, hasVariants, bagCount, totalWeight, supplierPhone, iconName, barcodeEnabled, wholesalePrice, condition, createdAt, updatedAt, isSynced FROM products
                """)
            // Dropping products also removes its indexes. The 23→24 step later creates the
            // barcode, isDeleted and isArchived indexes.
            database.execSQL("DROP TABLE products")
            database.execSQL("ALTER TABLE products_new RENAME TO products")
        }

        // ============================================================
        // 10. DEBTORS JADVALI: yetishmayotgan ustunlar va qayta qurish
        // ============================================================
        if (tableHasColumn(database, "debtors", "baseCurrencyTotalDebt")) {
            // Runs only when debtors has baseCurrencyTotalDebt from the 9→10 step. Columns that
            // the copy selects are added if absent; on existing rows, for example, customerPhone
            // becomes '' and status becomes 'pending'.
            val debtorCols = listOf(
                "remoteId" to "INTEGER NOT NULL DEFAULT 0",
                "saleId" to "INTEGER NOT NULL DEFAULT 0",
                "cashierId" to "INTEGER NOT NULL DEFAULT 0", "branchId" to "INTEGER",
                "customerName" to "TEXT NOT NULL DEFAULT ''",
                "customerPhone" to "TEXT NOT NULL DEFAULT ''",
                "totalDebt" to "REAL NOT NULL DEFAULT 0.0",
                "remainingDebt" to "REAL NOT NULL DEFAULT 0.0",
                "currency" to "TEXT NOT NULL DEFAULT 'UZS'",
                "status" to "TEXT NOT NULL DEFAULT 'pending'", "dueDate" to "INTEGER",
                "downPayment" to "REAL NOT NULL DEFAULT 0.0",
                "installmentMonths" to "INTEGER NOT NULL DEFAULT 0",
                "lastReminderSent" to "INTEGER",
                "isSynced" to "INTEGER NOT NULL DEFAULT 0"
            )
            for ((col, type) in debtorCols) {
                addColumnIfMissing(database, "debtors", col, type)
            }
            // debtors_new has neither baseCurrencyTotalDebt nor baseCurrencyRemainingDebt, so
            // those values are gone after the drop. localId keeps AUTOINCREMENT, and the copy
            // carries each localId over unchanged.
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS debtors_new (
                    localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    remoteId INTEGER NOT NULL,
                    saleId INTEGER NOT NULL,
                    cashierId INTEGER NOT NULL,
                    branchId INTEGER,
                    customerName TEXT NOT NULL,
                    customerPhone TEXT NOT NULL,
                    totalDebt REAL NOT NULL,
                    remainingDebt REAL NOT NULL,
                    currency TEXT NOT NULL,
                    status TEXT NOT NULL,
                    dueDate INTEGER,
                    downPayment REAL NOT NULL,
                    installmentMonths INTEGER NOT NULL,
                    lastReminderSent INTEGER,
                    isSynced INTEGER NOT NULL
                )
                """)
            database.execSQL("""
                INSERT INTO debtors_new (localId, remoteId, saleId, cashierId, branchId, customerName, customerPhone, totalDebt, remainingDebt, currency, status, dueDate, downPayment, installmentMonths, lastReminderSent, isSynced)
                SELECT localId, remoteId, saleId, cashierId, branchId, customerName, customerPhone, totalDebt, remainingDebt, currency, status, dueDate, downPayment, installmentMonths, lastReminderSent, isSynced FROM debtors
                """)
            database.execSQL("DROP TABLE debtors")
            database.execSQL("ALTER TABLE debtors_new RENAME TO debtors")
        }

        // ============================================================
        // 11. RETURNS JADVALI: qayta qurish
        // ============================================================
        if (tableHasColumn(database, "returns", "baseCurrencyTotalAmount")) {
            // Runs when returns still has baseCurrencyTotalAmount. returns_new lists neither that
            // column nor exchangeRateUsed, so both disappear with the old table. isSynced and
            // branchId were added in step 5 above, so the SELECT finds them.
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS returns_new (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    saleId INTEGER NOT NULL,
                    totalAmount REAL NOT NULL,
                    reason TEXT NOT NULL DEFAULT '',
                    returnedAt INTEGER NOT NULL,
                    isSynced INTEGER NOT NULL DEFAULT 0,
                    branchId INTEGER
                )
                """)
            database.execSQL("""
                INSERT INTO returns_new (id, saleId, totalAmount, reason, returnedAt, isSynced, branchId)
                SELECT id, saleId, totalAmount, reason, returnedAt, isSynced, branchId FROM returns
                """)
            database.execSQL("DROP TABLE returns")
            database.execSQL("ALTER TABLE returns_new RENAME TO returns")
        }

        // ============================================================
        // 12. PRODUCT_VARIANTS JADVALI: yetishmayotgan ustunlar
        // ============================================================
        if (tableHasColumn(database, "product_variants", "unit")) {
            // Hozirgi holat: id, productId, name, variantName, variantValue, capacity, capacityUnit, purchasePrice, salePrice, barcode, quantity, imageUri, isActive, createdAt
            addColumnIfMissing(database, "product_variants", "variantName", "TEXT NOT NULL DEFAULT ''")
            // This branch handles a product_variants layout that has a unit column. The five
            // columns are added first so the SELECT below can read them. capacity, purchasePrice,
            // salePrice, barcode and quantity are read without any check, so they must already
            // exist.
            addColumnIfMissing(database, "product_variants", "variantValue", "TEXT NOT NULL DEFAULT ''")
            addColumnIfMissing(database, "product_variants", "imageUri", "TEXT")
            addColumnIfMissing(database, "product_variants", "isActive", "INTEGER NOT NULL DEFAULT 1")
            addColumnIfMissing(database, "product_variants", "createdAt", "INTEGER NOT NULL DEFAULT 0")

            database.execSQL("""
                CREATE TABLE IF NOT EXISTS product_variants_new (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    productId INTEGER NOT NULL,
                    name TEXT NOT NULL,
                    variantName TEXT NOT NULL DEFAULT '',
                    variantValue TEXT NOT NULL DEFAULT '',
                    capacity REAL NOT NULL DEFAULT 0.0,
                    capacityUnit TEXT NOT NULL DEFAULT 'L',
                    purchasePrice REAL NOT NULL DEFAULT 0.0,
                    salePrice REAL NOT NULL DEFAULT 0.0,
                    barcode TEXT,
                    quantity REAL NOT NULL DEFAULT 0.0,
                    imageUri TEXT,
                    isActive INTEGER NOT NULL DEFAULT 1,
                    createdAt INTEGER NOT NULL DEFAULT 0
                )
                """)
            // The old layout keeps the capacity unit in unit, so it is copied into capacityUnit.
            // The variant name, value, image, active flag and creation time are copied as they
            // stand; columns added just above hold their defaults.
            database.execSQL("""
                INSERT INTO product_variants_new (id, productId, name, variantName, variantValue, capacity, capacityUnit, purchasePrice, salePrice, barcode, quantity, imageUri, isActive, createdAt)
                SELECT id, productId, name, variantName, variantValue, capacity, unit, purchasePrice, salePrice, barcode, quantity, imageUri, isActive, createdAt FROM product_variants
                """)
            // Drop and rename as in the other rebuilds; the indexes of the old product_variants
            // table go with it.
            database.execSQL("DROP TABLE product_variants")
            database.execSQL("ALTER TABLE product_variants_new RENAME TO product_variants")
        } else if (tableHasColumn(database, "product_variants", "bulkPrice")) {
            // Taken only when unit is absent but bulkPrice, added by the 9→10 step, is present.
            // The copy keeps capacityUnit as it is and leaves bulkPrice behind. When neither
            // column exists, product_variants is not changed.
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS product_variants_new (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    productId INTEGER NOT NULL,
                    name TEXT NOT NULL,
                    variantName TEXT NOT NULL DEFAULT '',
                    variantValue TEXT NOT NULL DEFAULT '',
                    capacity REAL NOT NULL DEFAULT 0.0,
                    capacityUnit TEXT NOT NULL DEFAULT 'L',
                    purchasePrice REAL NOT NULL DEFAULT 0.0,
                    salePrice REAL NOT NULL DEFAULT 0.0,
                    barcode TEXT,
                    quantity REAL NOT NULL DEFAULT 0.0,
                    imageUri TEXT,
                    isActive INTEGER NOT NULL DEFAULT 1,
                    createdAt INTEGER NOT NULL DEFAULT 0
                )
                """)
            database.execSQL("""
                INSERT INTO product_variants_new (id, productId, name, variantName, variantValue, capacity, capacityUnit, purchasePrice, salePrice, barcode, quantity, imageUri, isActive, createdAt)
                SELECT id, productId, name, variantName, variantValue, capacity, capacityUnit, purchasePrice, salePrice, barcode, quantity, imageUri, isActive, createdAt FROM product_variants
                """)
            database.execSQL("DROP TABLE product_variants")
            database.execSQL("ALTER TABLE product_variants_new RENAME TO product_variants")
        }
    }
}

/**
 * Helper: Jadvalga agar yetishmasa ustun qo'shadi (idempotent).
 */
private fun addColumnIfMissing(db: SupportSQLiteDatabase, table: String, column: String, typeDef: String) {
    // typeDef is appended as given after the column name, so it can carry NOT NULL and DEFAULT
    // clauses. The table and column names are wrapped in backticks. If the table itself is
    // missing, tableHasColumn returns false and this ALTER throws.
    if (!tableHasColumn(db, table, column)) {
        db.execSQL("ALTER TABLE `${table}` ADD COLUMN `${column}` ${typeDef}")
    }
}

/**
 * Helper: Jadvalda ustun mavjudligini tekshiradi.
 */
private fun tableHasColumn(db: SupportSQLiteDatabase, table: String, column: String): Boolean {
    val cursor = db.query("PRAGMA table_info(`${table}`)")
    var exists = false
    while (cursor.moveToNext()) {
        if (cursor.getString(1) == column) { exists = true; break }
    }
    // The cursor is closed on both the found and the not-found paths before the result is
    // returned.
    cursor.close()
    return exists
}
