/*
 * Turns shop, item and payment data into a receipt in two forms: a list of formatted lines, which
 * can be joined into plain text, or a byte stream of ESC/POS printer commands. buildSaleReceipt
 * builds the line list first and then renders each line in order, so both forms share the same
 * content and order.
 */
package uz.hyperteo.local.ar.utils

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReceiptBuilder {
    private const val ESC = 0x1B
    private const val LF = 0x0A
    // ESC @: resets the printer
    private val INIT = byteArrayOf(0x1B, 0x40)

    /**
     * Each Int is narrowed to its low byte, so values above 255 wrap instead of failing.
     */
    private fun command(vararg bytes: Int): ByteArray {
        return bytes.map { it.toByte() }.toByteArray()
    }

    /**
     * The order is fixed: header, date, divider, the items as given, divider, total, payment,
     * optional customer lines, divider, footer. A blank shop name or address is skipped, and so is
     * a null or blank customer field.
     */
    fun buildReceiptLines(
        shopName: String,
        shopAddress: String,
        items: List<ReceiptLine>,
        total: Double,
        currency: String,
        paymentType: String,
        customerName: String?,
        customerPhone: String?,
        timestamp: Long = System.currentTimeMillis(),
        footer: String = "Rahmat! Xush kelibsiz!"
    ): List<ReceiptLine> {
        val locale = Locale.getDefault()
        val df = SimpleDateFormat("dd.MM.yyyy HH:mm", locale)
        val out = mutableListOf<ReceiptLine>()

        if (shopName.isNotBlank()) out.add(ReceiptLine(shopName, center = true, bold = true))
        if (shopAddress.isNotBlank()) out.add(ReceiptLine(shopAddress, center = true))
        out.add(ReceiptLine(df.format(Date(timestamp)), center = true))
        out.add(ReceiptLine("--------------------------------"))
        out.addAll(items)
        out.add(ReceiptLine("--------------------------------"))
        out.add(ReceiptLine("JAMI: ${formatMoney(total, currency)}", center = false, bold = true))
        out.add(ReceiptLine("To'lov: $paymentType"))
        if (!customerName.isNullOrBlank()) out.add(ReceiptLine("Mijoz: $customerName"))
        if (!customerPhone.isNullOrBlank()) out.add(ReceiptLine("Tel: $customerPhone"))
        out.add(ReceiptLine("--------------------------------"))
        out.add(ReceiptLine(footer, center = true))

        return out
    }

    /**
     * Only the text is kept here; the center, bold and doubleHeight flags are dropped.
     */
    fun receiptLinesToText(lines: List<ReceiptLine>): String = lines.joinToString("\n") { it.text }

    fun buildSaleReceipt(
        shopName: String,
        shopAddress: String,
        items: List<ReceiptLine>,
        total: Double,
        currency: String,
        paymentType: String,
        customerName: String?,
        customerPhone: String?,
        timestamp: Long = System.currentTimeMillis(),
        footer: String = "Rahmat! Xush kelibsiz!"
    ): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(INIT)

        val lines = buildReceiptLines(
            shopName = shopName,
            shopAddress = shopAddress,
            items = items,
            total = total,
            currency = currency,
            paymentType = paymentType,
            customerName = customerName,
            customerPhone = customerPhone,
            timestamp = timestamp,
            footer = footer
        )

        for (line in lines) {
            // Any line whose text equals the divider string, even an item, is printed as a plain
            // left-aligned divider, and its flags are ignored.
            if (line.text == "--------------------------------") {
                divider(out)
            } else {
                pushLine(out, line.text, line.center, line.bold, line.doubleHeight)
            }
        }

        // Alignment goes back to left before the closing command, because pushLine leaves the last
        // line's alignment in place.
        out.write(command(ESC, 97, 0))
        out.write(command(29, 86, 66, 0))
        return out.toByteArray()
    }

    private fun pushLine(out: ByteArrayOutputStream, text: String, center: Boolean = false, bold: Boolean = false, doubleHeight: Boolean = false) {
        // doubleHeight wins over bold: when it is set, the bold flag is not applied.
        if (doubleHeight) out.write(command(ESC, 0x21, 0x10))
        else if (bold) out.write(command(ESC, 0x45, 1))
        else out.write(command(ESC, 0x45, 0))

        if (center) out.write(command(ESC, 97, 1))
        else out.write(command(ESC, 97, 0))

        out.write((text + "\n").toByteArray(Charsets.UTF_8))

        // reset
        out.write(command(ESC, 0x45, 0))
        out.write(command(ESC, 0x21, 0))
    }

    private fun divider(out: ByteArrayOutputStream) {
        out.write(command(ESC, 97, 0))
        out.write("--------------------------------\n".toByteArray(Charsets.UTF_8))
    }

    fun buildTestPage(shopName: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(INIT)
        // A blank shop name is filtered out, which leaves only the fixed test line.
        val text = listOf(
            if (shopName.isNotBlank()) "$shopName" else "",
            "Test sahifa OK"
        ).filter { it.isNotBlank() }.joinToString("\n") + "\n"
        out.write(text.toByteArray(Charsets.UTF_8))
        out.write(command(29, 86, 66, 0))
        return out.toByteArray()
    }

    private fun formatMoney(amount: Double, currency: String): String {
        // Whole amounts print without decimals, and others print with two decimals and a comma:
        // 1500.0 gives "1500", 12.5 gives "12,50", and 12.999 gives "13,00" because it is not
        // whole before rounding.
        val rounded = if (amount % 1.0 == 0.0) {
            "%.0f".format(amount)
        } else {
            "%.2f".format(amount).replace('.', ',')
        }
        return "$rounded $currency"
    }
}
