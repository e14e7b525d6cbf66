/*
 * Reports an export's outcome and message, plus the file path when there is one.
 */
package uz.hyperteo.local.ar.utils

data class ExportResult(
    val success: Boolean,
    val message: String,
    val filePath: String? = null
)
