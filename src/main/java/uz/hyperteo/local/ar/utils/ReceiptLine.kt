/*
 * One receipt row: its text plus the alignment and styling flags used when printing.
 */
package uz.hyperteo.local.ar.utils

data class ReceiptLine(
    val text: String,
    val center: Boolean = false,
    val bold: Boolean = false,
    val doubleHeight: Boolean = false
)
