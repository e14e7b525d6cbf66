package uz.hyperteo.local.ar.utils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Converts between UZS, USD and RUB. The rates are UZS per one USD and per one RUB; any other
 * currency code counts as UZS.
 */
fun convertCurrency(amount: Double, from: String, to: String, usdRate: Double, rubRate: Double): Double {
    // Equal codes return the amount unchanged; any other pair goes through UZS. Example: 2 USD to
    // RUB at 12500 and 140 gives 25000 / 140 ≈ 178.57.
    if (from == to) return amount
    val uzs = when (from) {
        "USD" -> amount * usdRate
        "RUB" -> amount * rubRate
        else -> amount
    }
    // A zero target rate gives Infinity or NaN, because Double division does not throw.
    return when (to) {
        "USD" -> uzs / usdRate
        "RUB" -> uzs / rubRate
        else -> uzs
    }
}

// "uzbek" groups with spaces and uses a decimal comma (1 234 567,5); any other number format
// groups with commas and uses a decimal point (1,234,567.5).
private fun grouped(value: Number, numberFormat: String, pattern: String = "#,##0.##"): String {
    val symbols = DecimalFormatSymbols().apply {
        if (numberFormat == "uzbek") {
            groupingSeparator = ' '
            decimalSeparator = ','
        } else {
            groupingSeparator = ','
            decimalSeparator = '.'
        }
    }
    // With HALF_UP, 0.125 becomes 0.13; the default HALF_EVEN would give 0.12.
    return DecimalFormat(pattern, symbols).apply { roundingMode = RoundingMode.HALF_UP }.format(value)
}

private fun currencyLabel(currency: String): String = if (currency == "UZS") "so'm" else currency

/** Grouped number with at most two decimals, in the Uzbek style. */
fun formatNumber(value: Double): String = grouped(value, "uzbek")

/**
 * The JVM name avoids a clash with the top-level formatNumber(Double), which compiles to the same
 * static signature.
 */
@JvmName("formatNumberOf")
fun Double.formatNumber(): String = formatNumber(this)

fun formatMoney(amount: Double, currency: String = "UZS"): String = "${formatNumber(amount)} ${currencyLabel(currency)}"

/**
 * Formats an amount held in [fromCurrency] in [currency], in the chosen number format.
 */
fun formatMoneyWithOptions(
    amount: Double,
    currency: String,
    numberFormat: String,
    fromCurrency: String = currency,
    usdRate: Double = 12500.0,
    rubRate: Double = 140.0
): String {
    val value = convertCurrency(amount, fromCurrency, currency, usdRate, rubRate)
    return "${grouped(value, numberFormat)} ${currencyLabel(currency)}"
}

/** A quantity without grouping or trailing zeros (3, 2.5, 0.125), as it is typed back in. */
fun formatQuantity(quantity: Double): String = DecimalFormat("0.###", DecimalFormatSymbols().apply { decimalSeparator = '.' })
    .apply { roundingMode = RoundingMode.HALF_UP }.format(quantity)

/**
 * The JVM name avoids a clash with the top-level formatQuantity(Double), which compiles to the
 * same static signature.
 */
@JvmName("formatQuantityOf")
fun Double.formatQuantity(): String = formatQuantity(this)

/** A price for an input field, readable by toDoubleOrNull: no grouping, at most two decimals. */
fun formatForInput(value: Double): String = DecimalFormat("0.##", DecimalFormatSymbols().apply { decimalSeparator = '.' })
    .apply { roundingMode = RoundingMode.HALF_UP }.format(value)

/** Reads a number typed the local way: spaces between groups and a comma or a point for decimals. */
fun parseLocalNumber(text: String): Double? =
    text.filterNot { it.isWhitespace() || it == '\u00A0' || it == '\u202F' }.replace(',', '.').toDoubleOrNull()

/** A whole amount in groups of three split by spaces: 1234567 -> "1 234 567". */
fun formatChunked(value: Long): String = grouped(value, "uzbek", "#,##0")
