/*
 * Writes the same product, sale and debtor lists to a new file in the public Downloads folder, in
 * one of five layouts: a sectioned pipe-delimited text, JSON, XML, a readable report and CSV. Each
 * public method is a suspend function that switches to the IO dispatcher, builds a file name from
 * the current time, writes the file in one pass and wraps the outcome in an ExportResult. On
 * success the result carries the absolute path, and on failure it carries the exception message.
 * The methods share only the two date formatters and two private helpers: unitPrice supplies the
 * per-item price for four of the formats, and escapeXml is used only by the XML export. No call
 * order is required between the methods.
 */
package uz.hyperteo.local.ar.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity

/**
 * Holds no per-export state. Each method takes its data as arguments and creates its own file, so
 * exports of different formats do not depend on each other.
 */
class DataExportManager(private val context: Context) {

    /**
     * Writes the export time into every header. In the text and CSV exports it also turns stored
     * epoch-millisecond values into readable dates. The locale is fixed once, when the manager is
     * constructed.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Gives file names of the form market_data_yyyyMMdd_HHmmss plus an extension, with no spaces
     * or colons. The resolution is one second, so two exports of the same format within the same
     * second get the same name.
     */
    private val fileDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    // ARL formatida eksport (My Market maxsus format)
    suspend fun exportToArl(
        products: List<ProductEntity>,
        sales: List<SaleEntity>,
        debtors: List<DebtorEntity>,
        storeInfo: String?
    ): ExportResult = withContext(Dispatchers.IO) {
        // Any exception from resolving, opening or writing the file is caught below and becomes a
        // failed ExportResult rather than propagating to the caller.
        try {
            val fileName = "market_data_${fileDateFormat.format(Date())}.arl"
            // File only builds the path. Nothing touches the disk until FileWriter opens it, and
            // that call creates the file or truncates an existing file of the same name.
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )

            // use closes the writer, which flushes buffered text, whether the block completes or
            // throws.
            FileWriter(file).use { writer ->
                // ARL Header
                writer.write("=== MY MARKET DATA EXPORT ===\n")
                writer.write("Version: 1.0\n")
                writer.write("Export Date: ${dateFormat.format(Date())}\n")
                // A null store info is written as N/A, so the header always has the same five
                // lines.
                writer.write("Store Info: ${storeInfo ?: "N/A"}\n")
                writer.write("================================\n\n")

                // Products section
                writer.write("[PRODUCTS]\n")
                // Each section states its row count before its rows. Each row is one line of
                // KEY:value pairs joined by '|'.
                writer.write("Count: ${products.size}\n")
                products.forEach { product ->
                    writer.write("ID:${product.id}|")
                    writer.write("NAME:${product.name}|")
                    // Null barcode and category become empty values, so every product row keeps
                    // all eleven keys in the same order.
                    writer.write("BARCODE:${product.barcode ?: ""}|")
                    writer.write("PURCHASE:${product.purchasePrice}|")
                    writer.write("SALE:${product.salePrice}|")
                    writer.write("QUANTITY:${product.quantity}|")
                    writer.write("UNIT:${product.unit}|")
                    writer.write("CATEGORY:${product.category ?: ""}|")
                    writer.write("WHOLESALE:${product.wholesalePrice}|")
                    writer.write("BARCODE_ENABLED:${product.barcodeEnabled}|")
                    // createdAt is written as its raw stored number, not passed through
                    // dateFormat.
                    writer.write("CREATED:${product.createdAt}\n")
                }
                writer.write("\n")

                // Sales section
                writer.write("[SALES]\n")
                writer.write("Count: ${sales.size}\n")
                sales.forEach { sale ->
                    writer.write("ID:${sale.localId}|")
                    writer.write("PRODUCT_ID:${sale.productId}|")
                    writer.write("QUANTITY:${sale.quantity}|")
                    // PRICE is derived, not stored: unitPrice divides the total by the quantity.
                    // For example, TOTAL 15000.0 with QUANTITY 3 gives PRICE 5000.0.
                    writer.write("PRICE:${unitPrice(sale)}|")
                    writer.write("TOTAL:${sale.totalPrice}|")
                    writer.write("PAYMENT:${sale.paymentType}|")
                    // DATE keeps the raw timestamp; only the text and CSV exports format it as a
                    // date.
                    writer.write("DATE:${sale.timestamp}\n")
                }
                writer.write("\n")

                // Debtors section
                writer.write("[DEBTORS]\n")
                writer.write("Count: ${debtors.size}\n")
                debtors.forEach { debtor ->
                    writer.write("ID:${debtor.localId}|")
                    writer.write("NAME:${debtor.customerName}|")
                    writer.write("PHONE:${debtor.customerPhone ?: ""}|")
                    writer.write("DEBT:${debtor.totalDebt}|")
                    writer.write("REMAINING:${debtor.remainingDebt}|")
                    writer.write("CURRENCY:${debtor.currency}|")
                    writer.write("CREATED:${System.currentTimeMillis()}\n")
                }
                writer.write("\n")

                // Footer
                writer.write("=== END OF EXPORT ===\n")
            }

            // The absolute path of the written file is passed back only on success.
            ExportResult(true, "Ma'lumotlar muvaffaqiyatli eksport qilindi", file.absolutePath)
        } catch (e: Exception) {
            // e.message can be null, in which case the string template writes the word null after
            // the prefix.
            ExportResult(false, "Xatolik: ${e.message}")
        }
    }

    // JSON formatida eksport (Alternative format)
    suspend fun exportToJson(
        products: List<ProductEntity>,
        sales: List<SaleEntity>,
        debtors: List<DebtorEntity>,
        storeInfo: String?
    ): ExportResult = withContext(Dispatchers.IO) {
        // Unlike the other formats, the whole document is built in memory first and written with
        // one call. A failure while building therefore happens before any file is opened.
        try {
            val fileName = "market_data_${fileDateFormat.format(Date())}.json"
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )

            // The header values follow the ARL header, including N/A for a null store info.
            val jsonObject = JSONObject().apply {
                put("version", "1.0")
                put("exportDate", dateFormat.format(Date()))
                put("storeInfo", storeInfo ?: "N/A")
            }

            // Products array
            val productsArray = JSONArray()
            products.forEach { product ->
                productsArray.put(JSONObject().apply {
                    put("id", product.id)
                    put("name", product.name)
                    // JSONObject.put with a null value removes the key instead of storing JSON
                    // null. A product without a barcode or category therefore has no such key at
                    // all.
                    put("barcode", product.barcode)
                    put("purchasePrice", product.purchasePrice)
                    put("salePrice", product.salePrice)
                    put("quantity", product.quantity)
                    put("unit", product.unit)
                    put("category", product.category)
                    put("wholesalePrice", product.wholesalePrice)
                    put("barcodeEnabled", product.barcodeEnabled)
                    put("createdAt", product.createdAt)
                })
            }
            jsonObject.put("products", productsArray)

            // Sales array
            val salesArray = JSONArray()
            sales.forEach { sale ->
                salesArray.put(JSONObject().apply {
                    put("localId", sale.localId)
                    put("productId", sale.productId)
                    put("quantity", sale.quantity)
                    // price is the derived unit price from unitPrice, and the stored total follows
                    // under its own key.
                    put("price", unitPrice(sale))
                    put("total", sale.totalPrice)
                    // The keys paymentMethod and saleDate differ from the entity field names, so
                    // readers of this JSON must use these names.
                    put("paymentMethod", sale.paymentType)
                    put("saleDate", sale.timestamp)
                })
            }
            jsonObject.put("sales", salesArray)

            // Debtors array
            val debtorsArray = JSONArray()
            debtors.forEach { debtor ->
                debtorsArray.put(JSONObject().apply {
                    put("id", debtor.localId)
                    put("name", debtor.customerName)
                    // A null phone drops the phone key, in the same way as barcode and category
                    // above.
                    put("phone", debtor.customerPhone)
                    put("debt", debtor.totalDebt)
                    put("currency", debtor.currency)
                    put("createdAt", System.currentTimeMillis())
                })
            }
            jsonObject.put("debtors", debtorsArray)

            // The file is opened only now, after the whole tree exists. toString(2) pretty-prints
            // the tree with two-space indentation per level.
            FileWriter(file).use { writer ->
                writer.write(jsonObject.toString(2))
            }

            ExportResult(true, "JSON formatida eksport qilindi", file.absolutePath)
        } catch (e: Exception) {
            ExportResult(false, "Xatolik: ${e.message}")
        }
    }

    // XML formatida eksport (Alternative format)
    suspend fun exportToXml(
        products: List<ProductEntity>,
        sales: List<SaleEntity>,
        debtors: List<DebtorEntity>,
        storeInfo: String?
    ): ExportResult = withContext(Dispatchers.IO) {
        try {
            val fileName = "market_data_${fileDateFormat.format(Date())}.xml"
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )

            // Writes the markup by hand, line by line, with two more spaces of indentation per
            // nesting level. The UTF-8 declaration relies on FileWriter's default charset, which
            // is UTF-8 on Android.
            FileWriter(file).use { writer ->
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                writer.write("<MarketData>\n")
                writer.write("  <Version>1.0</Version>\n")
                writer.write("  <ExportDate>${dateFormat.format(Date())}</ExportDate>\n")
                // Store info, names, barcodes, categories and phones go through escapeXml so that
                // characters such as & or < cannot break the markup. Numeric and boolean values
                // are written as they are.
                writer.write("  <StoreInfo>${escapeXml(storeInfo ?: "N/A")}</StoreInfo>\n")

                // Products
                writer.write("  <Products>\n")
                products.forEach { product ->
                    writer.write("    <Product>\n")
                    writer.write("      <Id>${product.id}</Id>\n")
                    writer.write("      <Name>${escapeXml(product.name)}</Name>\n")
                    // Missing barcodes and categories become empty elements, so every Product has
                    // the same eleven children in a fixed order.
                    writer.write("      <Barcode>${escapeXml(product.barcode ?: "")}</Barcode>\n")
                    writer.write("      <PurchasePrice>${product.purchasePrice}</PurchasePrice>\n")
                    writer.write("      <SalePrice>${product.salePrice}</SalePrice>\n")
                    writer.write("      <Quantity>${product.quantity}</Quantity>\n")
                    writer.write("      <Unit>${product.unit}</Unit>\n")
                    writer.write("      <Category>${escapeXml(product.category ?: "")}</Category>\n")
                    writer.write("      <WholesalePrice>${product.wholesalePrice}</WholesalePrice>\n")
                    writer.write("      <BarcodeEnabled>${product.barcodeEnabled}</BarcodeEnabled>\n")
                    writer.write("      <CreatedAt>${product.createdAt}</CreatedAt>\n")
                    writer.write("    </Product>\n")
                }
                writer.write("  </Products>\n")

                // Sales
                writer.write("  <Sales>\n")
                sales.forEach { sale ->
                    writer.write("    <Sale>\n")
                    writer.write("      <LocalId>${sale.localId}</LocalId>\n")
                    writer.write("      <ProductId>${sale.productId}</ProductId>\n")
                    writer.write("      <Quantity>${sale.quantity}</Quantity>\n")
                    // Price is the derived unit price from unitPrice, as in the ARL and JSON
                    // exports.
                    writer.write("      <Price>${unitPrice(sale)}</Price>\n")
                    writer.write("      <Total>${sale.totalPrice}</Total>\n")
                    writer.write("      <PaymentMethod>${sale.paymentType}</PaymentMethod>\n")
                    writer.write("      <SaleDate>${sale.timestamp}</SaleDate>\n")
                    writer.write("    </Sale>\n")
                }
                writer.write("  </Sales>\n")

                // Debtors
                writer.write("  <Debtors>\n")
                debtors.forEach { debtor ->
                    writer.write("    <Debtor>\n")
                    writer.write("      <Id>${debtor.localId}</Id>\n")
                    writer.write("      <Name>${escapeXml(debtor.customerName)}</Name>\n")
                    // A null phone becomes an empty Phone element rather than being left out.
                    writer.write("      <Phone>${escapeXml(debtor.customerPhone ?: "")}</Phone>\n")
                    writer.write("      <Debt>${debtor.totalDebt}</Debt>\n")
                    writer.write("      <Currency>${debtor.currency}</Currency>\n")
                    writer.write("      <CreatedAt>${System.currentTimeMillis()}</CreatedAt>\n")
                    writer.write("    </Debtor>\n")
                }
                writer.write("  </Debtors>\n")

                writer.write("</MarketData>\n")
            }

            ExportResult(true, "XML formatida eksport qilindi", file.absolutePath)
        } catch (e: Exception) {
            ExportResult(false, "Xatolik: ${e.message}")
        }
    }

    // Text formatida eksport (Simple format)
    suspend fun exportToText(
        products: List<ProductEntity>,
        sales: List<SaleEntity>,
        debtors: List<DebtorEntity>,
        storeInfo: String?
    ): ExportResult = withContext(Dispatchers.IO) {
        // Failures are handled as in the other exports: nothing is thrown to the caller, and the
        // message goes into ExportResult.
        try {
            val fileName = "market_data_${fileDateFormat.format(Date())}.txt"
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )

            // Builds a readable report. Each record is a block of label-and-value lines ended by a
            // blank line, and each section is framed by dashed rules with its count in the
            // heading.
            FileWriter(file).use { writer ->
                writer.write("========================================\n")
                writer.write("MY MARKET - MA'LUMOTLAR HISOBOTI\n")
                writer.write("========================================\n\n")
                writer.write("Sana: ${dateFormat.format(Date())}\n")
                writer.write("Do'kon: ${storeInfo ?: "N/A"}\n\n")

                // Products
                writer.write("----------------------------------------\n")
                writer.write("MAHSULOTLAR (${products.size} ta)\n")
                writer.write("----------------------------------------\n")
                products.forEach { product ->
                    writer.write("ID: ${product.id}\n")
                    writer.write("Nomi: ${product.name}\n")
                    // A null barcode or category prints the same placeholder word that a false
                    // barcodeEnabled flag prints below.
                    writer.write("Shtrix kod: ${product.barcode ?: "Yo'q"}\n")
                    writer.write("Xarid narxi: ${product.purchasePrice}\n")
                    writer.write("Sotuv narxi: ${product.salePrice}\n")
                    // Quantity and unit share one line, for example 12 followed by the unit
                    // string.
                    writer.write("Miqdor: ${product.quantity} ${product.unit}\n")
                    writer.write("Kategoriya: ${product.category ?: "Yo'q"}\n")
                    writer.write("Optom narxi: ${product.wholesalePrice}\n")
                    // The boolean is shown as one of two fixed words instead of true or false.
                    writer.write("Shtrix kod yoqilgan: ${if (product.barcodeEnabled) "Ha" else "Yo'q"}\n")
                    writer.write("\n")
                }

                // Sales
                writer.write("----------------------------------------\n")
                writer.write("SOTUVLAR (${sales.size} ta)\n")
                writer.write("----------------------------------------\n")
                sales.forEach { sale ->
                    writer.write("ID: ${sale.localId}\n")
                    writer.write("Mahsulot ID: ${sale.productId}\n")
                    writer.write("Miqdor: ${sale.quantity}\n")
                    writer.write("Narx: ${unitPrice(sale)}\n")
                    writer.write("Jami: ${sale.totalPrice}\n")
                    writer.write("To'lov turi: ${sale.paymentType}\n")
                    // Only this export and the CSV export pass the sale timestamp through
                    // dateFormat, treating it as epoch milliseconds.
                    writer.write("Sana: ${dateFormat.format(Date(sale.timestamp))}\n")
                    writer.write("\n")
                }

                // Debtors
                writer.write("----------------------------------------\n")
                writer.write("QARZDORLAR (${debtors.size} ta)\n")
                writer.write("----------------------------------------\n")
                debtors.forEach { debtor ->
                    writer.write("ID: ${debtor.localId}\n")
                    writer.write("Ismi: ${debtor.customerName}\n")
                    writer.write("Telefon: ${debtor.customerPhone ?: "Yo'q"}\n")
                    // The debt is printed with its currency on the same line; the remaining debt
                    // is not part of this report.
                    writer.write("Qarz: ${debtor.totalDebt} ${debtor.currency}\n")
                    writer.write("Qo'shilgan: ${dateFormat.format(Date())}\n")
                    writer.write("\n")
                }

                writer.write("========================================\n")
                writer.write("HISOBOT TUGADI\n")
                writer.write("========================================\n")
            }

            ExportResult(true, "Text formatida eksport qilindi", file.absolutePath)
        } catch (e: Exception) {
            ExportResult(false, "Xatolik: ${e.message}")
        }
    }

    // CSV formatida eksport (Excel compatible)
    suspend fun exportToCsv(
        products: List<ProductEntity>,
        sales: List<SaleEntity>,
        debtors: List<DebtorEntity>
    ): ExportResult = withContext(Dispatchers.IO) {
        // Quotes a cell when it contains a comma, quote or newline
        fun csvCell(s: String): String {
            // For example, the input Tea, green becomes "Tea, green", and 5" nail becomes "5""
            // nail" because each inner quote is doubled. A value with none of the three characters
            // is returned unchanged.
            return if (s.contains(',') || s.contains('"') || s.contains('\n')) {
                "\"${s.replace("\"", "\"\"")}\""
            } else {
                s
            }
        }

        // This export takes no store info and writes no header block; the file starts directly
        // with the first table.
        try {
            val fileName = "market_data_${fileDateFormat.format(Date())}.csv"
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )

            FileWriter(file).use { writer ->
                // Products CSV
                writer.write("MAHSULOTLAR\n")
                // Three tables follow one another in the same file. Each starts with a title line
                // and a header row, and the tables are separated by a blank line.
                writer.write("ID,Nomi,Shtrix kod,Xarid narxi,Sotuv narxi,Miqdor,Birlik,Kategoriya,Optom narxi,Sana\n")
                // Every value is turned into a string and passed through csvCell before joining,
                // so a comma inside a name or category cannot shift the columns. The ten values
                // line up with the ten header names, and barcodeEnabled is not exported here.
                products.forEach { product ->
                    writer.write(
                        listOf(
                            product.id.toString(),
                            product.name,
                            product.barcode ?: "",
                            product.purchasePrice.toString(),
                            product.salePrice.toString(),
                            product.quantity.toString(),
                            product.unit,
                            product.category ?: "",
                            product.wholesalePrice.toString(),
                            dateFormat.format(Date(product.createdAt))
                        ).joinToString(",") { csvCell(it) } + "\n"
                    )
                }

                // Sales CSV
                writer.write("\nSOTUVLAR\n")
                // The nine header names match the nine values per row. Profit and currency appear
                // only in this export.
                writer.write("ID,Mahsulot ID,Miqdor,Birlik narx,Jami,Foyda,To'lov turi,Valyuta,Sana\n")
                // The unit price uses the same rule as unitPrice, but here a non-positive quantity
                // produces the text 0 rather than 0.0.
                sales.forEach { sale ->
                    writer.write(
                        listOf(
                            sale.localId.toString(),
                            sale.productId.toString(),
                            sale.quantity.toString(),
                            if (sale.quantity > 0) (sale.totalPrice / sale.quantity).toString() else "0",
                            sale.totalPrice.toString(),
                            sale.profit.toString(),
                            sale.paymentType,
                            sale.currency,
                            dateFormat.format(Date(sale.timestamp))
                        ).joinToString(",") { csvCell(it) } + "\n"
                    )
                }

                // Debtors CSV
                writer.write("\nQARZDORLAR\n")
                // Unlike the other formats, the debtor rows here include the status and the due
                // date, and, as ARL does, the remaining debt. A null due date becomes an empty cell.
                writer.write("ID,Ism,Telefon,Jami qarz,Qolgan qarz,Valyuta,Status,Muddat\n")
                // Each row has eight values matching the eight header names. When set, dueDate is
                // read as epoch milliseconds and formatted with dateFormat.
                debtors.forEach { debtor ->
                    writer.write(
                        listOf(
                            debtor.localId.toString(),
                            debtor.customerName,
                            debtor.customerPhone ?: "",
                            debtor.totalDebt.toString(),
                            debtor.remainingDebt.toString(),
                            debtor.currency,
                            debtor.status,
                            debtor.dueDate?.let { dateFormat.format(Date(it)) } ?: ""
                        ).joinToString(",") { csvCell(it) } + "\n"
                    )
                }
            }

            // Success is reported only after use has closed the writer and all three tables have
            // been written.
            ExportResult(true, "CSV formatida eksport qilindi", file.absolutePath)
        } catch (e: Exception) {
            ExportResult(false, "Xatolik: ${e.message}")
        }
    }

    // A sale of zero or negative quantity has no unit price to divide out, and 0 is written
    private fun unitPrice(sale: SaleEntity): Double = if (sale.quantity > 0) sale.totalPrice / sale.quantity else 0.0

    /**
     * Ampersands must be replaced first; otherwise the "&" inside entities added by the later
     * replacements would be escaped again. For example, "<" becomes "&lt;" rather than "&amp;lt;".
     */
    private fun escapeXml(text: String): String {
        // For example, Fish & Chips <2> becomes Fish &amp; Chips &lt;2&gt;. Quotes and apostrophes
        // are replaced as well, although the XML export places text only inside elements.
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }
}
