/*
 * Reads a text export chosen by Uri and turns it into product, sale and debtor entities, which it
 * returns with a summary in an ImportResult. importFromArl walks the file line by line and tracks
 * which bracketed section it is in. It skips decoration lines and hands every other line to the
 * parser for the current section. Each parser splits its line into key/value pairs and picks each
 * field from a list of accepted key spellings through the first helper, filling missing values
 * with defaults. Nothing is stored here; callers receive the parsed lists.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import android.net.Uri

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

class DataImportManager(private val context: Context) {
    
    /**
     * Runs on the IO dispatcher. If a parser throws, only that line is dropped, because each
     * parser returns null. An exception from opening or reading the stream turns the whole call
     * into a failure result that carries the exception message.
     */
    suspend fun importFromArl(uri: Uri): ImportResult = withContext(Dispatchers.IO) {
        try {
            val importedProducts = mutableListOf<ProductEntity>()
            val importedSales = mutableListOf<SaleEntity>()
            val importedDebtors = mutableListOf<DebtorEntity>()
            
            // If the resolver returns no stream, this block is skipped and the call still reports
            // success with three empty lists and zero counts.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    var currentSection = ""
                    var line: String?
                    
                    while (reader.readLine().also { line = it } != null) {
                        val trimmedLine = line?.trim() ?: continue
                        // The blank line that ends each section belongs to no record
                        if (trimmedLine.isEmpty()) continue
                        
                        // Branch order matters: section markers are tested first, then decoration
                        // prefixes. So inside any section, a line beginning with, for example,
                        // "Count:" is skipped rather than parsed.
                        when {
                            // startsWith lets a marker carry trailing text, as in "[PRODUCTS] 12".
                            // An unrecognized marker such as "[OTHER]" changes nothing and falls
                            // through to the current section's parser.
                            trimmedLine.startsWith("[PRODUCTS]") -> {
                                currentSection = "PRODUCTS"
                            }
                            trimmedLine.startsWith("[SALES]") -> {
                                currentSection = "SALES"
                            }
                            trimmedLine.startsWith("[DEBTORS]") -> {
                                currentSection = "DEBTORS"
                            }
                            trimmedLine.startsWith("===") || 
                            trimmedLine.startsWith("---") ||
                            trimmedLine.startsWith("Count:") ||
                            trimmedLine.startsWith("Version:") ||
                            trimmedLine.startsWith("Export Date:") ||
                            trimmedLine.startsWith("Store Info:") -> {
                                // Skip header lines
                            }
                            else -> {
                                // Records whose parser returns null are not added, so the counts
                                // in the message include only parsed records.
                                when (currentSection) {
                                    "PRODUCTS" -> parseProductLine(trimmedLine)?.let { importedProducts.add(it) }
                                    "SALES" -> parseSaleLine(trimmedLine)?.let { importedSales.add(it) }
                                    "DEBTORS" -> parseDebtorLine(trimmedLine)?.let { importedDebtors.add(it) }
                                }
                            }
                        }
                    }
                }
            }
            
            ImportResult(
                success = true,
                message = "Muvaffaqiyatli import qilindi: ${importedProducts.size} mahsulot, ${importedSales.size} sotuv, ${importedDebtors.size} qarzdor",
                products = importedProducts,
                sales = importedSales,
                debtors = importedDebtors
            )
        } catch (e: Exception) {
            ImportResult(
                success = false,
                message = "Xatolik: ${e.message}"
            )
        }
    }
    
    private fun parseProductLine(line: String): ProductEntity? {
        return try {
            // "KEY:value" pairs separated by '|'
            val m = mutableMapOf<String, String>()
            // A token without a colon is ignored, and a repeated key keeps its last value.
            line.split("|").forEach { token ->
                val parts = token.split(":", limit = 2)
                if (parts.size == 2) {
                    // Keys are trimmed and uppercased, so " name:Tea" is stored under NAME.
                    m[parts[0].trim().uppercase()] = parts[1]
                }
            }
            val id = m.first("ID")?.toIntOrNull() ?: 0
            // Key order sets priority: with both NAME:Tea and TITLE:Chai on one line, the name is
            // Tea.
            val name = m.first("NAME", "NOMI", "TITLE") ?: ""
            // An empty barcode value becomes null instead of an empty string, and the category is
            // handled the same way.
            val barcode = m.first("BARCODE", "CODE", "SHTRIX")?.takeIf { it.isNotEmpty() }
            val purchase = m.first("PURCHASE", "PURCHASE_PRICE", "COST", "XARID")?.toDoubleOrNull() ?: 0.0
            val sale = m.first("SALE", "SALE_PRICE", "PRICE", "SOTUV")?.toDoubleOrNull() ?: 0.0
            val quantity = m.first("QUANTITY", "QTY", "MIQDOR", "STOCK")?.toDoubleOrNull() ?: 0.0
            val unit = m.first("UNIT", "BIRLIK") ?: "dona"
            val category = m.first("CATEGORY", "KATEGORIYA")?.takeIf { it.isNotEmpty() }
            val wholesalePrice = m.first("WHOLESALE", "WHOLESALE_PRICE", "OPTOM")?.toDoubleOrNull() ?: 0.0
            // Kotlin's toBoolean is true only for "true" in any letter case; any other value, or a
            // missing key, gives false.
            val barcodeEnabled = (m.first("BARCODE_ENABLED", "BARCODE_ON")?.toBoolean() ?: false)
            // Without a numeric creation time, the product takes the import moment. updatedAt is
            // always set to the import moment.
            val createdAt = m.first("CREATED", "CREATED_AT", "DATE", "SANA")?.toLongOrNull() ?: System.currentTimeMillis()

            ProductEntity(
                id = id,
                name = name,
                barcode = barcode,
                purchasePrice = purchase,
                salePrice = sale,
                quantity = quantity,
                unit = unit,
                category = category,
                wholesalePrice = wholesalePrice,
                barcodeEnabled = barcodeEnabled,
                createdAt = createdAt,
                updatedAt = System.currentTimeMillis()
            )
        } catch (e: Exception) { null }
    }
    
    private fun parseSaleLine(line: String): SaleEntity? {
        return try {
            // "KEY:value" pairs separated by '|'
            val m = mutableMapOf<String, String>()
            line.split("|").forEach { token ->
                val parts = token.split(":", limit = 2)
                if (parts.size == 2) {
                    m[parts[0].trim().uppercase()] = parts[1]
                }
            }
            val localId = m.first("ID")?.toLongOrNull() ?: 0L
            val productId = m.first("PRODUCT_ID", "PRODUCT", "MAHSULOT_ID")?.toIntOrNull() ?: 0
            val quantity = m.first("QUANTITY", "QTY", "MIQDOR")?.toDoubleOrNull() ?: 0.0
            val totalPrice = m.first("TOTAL", "TOTAL_PRICE", "JAMI")?.toDoubleOrNull() ?: 0.0
            val paymentMethod = m.first("PAYMENT", "PAYMENT_TYPE", "METHOD", "TOLOV") ?: "cash"
            val date = m.first("DATE", "TIMESTAMP", "SANA")?.toLongOrNull() ?: System.currentTimeMillis()
            val currency = m.first("CURRENCY", "VALYUTA") ?: "UZS"

            // Every imported sale is created with profit 0.0 and isSynced false, whatever the line
            // holds.
            SaleEntity(
                localId,
                0,
                productId,
                1,
                quantity = quantity,
                totalPrice = totalPrice,
                profit = 0.0,
                paymentType = paymentMethod,
                currency = currency,
                timestamp = date,
                isSynced = false
            )
        } catch (e: Exception) {
            null
        }
    }
    
    private fun parseDebtorLine(line: String): DebtorEntity? {
        return try {
            // "KEY:value" pairs separated by '|'
            val m = mutableMapOf<String, String>()
            line.split("|").forEach { token ->
                val parts = token.split(":", limit = 2)
                if (parts.size == 2) {
                    m[parts[0].trim().uppercase()] = parts[1]
                }
            }
            val localId = m.first("ID")?.toLongOrNull() ?: 0L
            val customerName = m.first("NAME", "CUSTOMER", "ISM") ?: ""
            val customerPhone = m.first("PHONE", "CUSTOMER_PHONE", "TELEFON") ?: ""
            // A line without a remaining amount, as older exports wrote it, owes its whole total.
            val totalDebt = m.first("DEBT", "TOTAL_DEBT", "QARZ")?.toDoubleOrNull() ?: 0.0
            val remainingDebt = m.first("REMAINING", "REMAINING_DEBT", "QOLGAN")?.toDoubleOrNull() ?: totalDebt
            val currency = m.first("CURRENCY", "VALYUTA") ?: "UZS"

            // Each imported debtor is likewise marked unsynced, whatever the line holds.
            DebtorEntity(
                localId,
                0,
                0L,
                1,
                customerName = customerName,
                customerPhone = customerPhone,
                totalDebt = totalDebt,
                remainingDebt = remainingDebt,
                currency = currency,
                isSynced = false
            )
        } catch (e: Exception) {
            null
        }
    }

    // Value of the first key present in the map, or null
    private fun Map<String, String>.first(vararg keys: String): String? {
        // Walks the keys in the given order and returns at the first one present. An earlier
        // spelling therefore wins even when its value is empty.
        for (k in keys) {
            val v = this[k]
            if (v != null) return v
        }
        return null
    }
}
