package uz.hyperteo.local.ar.utils

/**
 * The app's own QR payloads, written like the ARL product lines: "KEY:value" fields joined by "|".
 * A product QR names the product (NAME), a barcode QR carries a barcode (BARCODE). Text of any
 * other form is not the app's and gives null.
 */
object QRCodeGenerator {
    /**
     * Fields with no key before ':' are dropped. Keys are uppercased, and a repeated key keeps its
     * last value.
     */
    private fun fields(raw: String): Map<String, String> = raw.split('|').mapNotNull { field ->
        field.indexOf(':').takeIf { it > 0 }?.let { field.substring(0, it).trim().uppercase() to field.substring(it + 1).trim() }
    }.toMap()

    fun parseProductQRCode(raw: String): String? = fields(raw)["NAME"]?.ifBlank { null }

    fun parseBarcodeQRCode(raw: String): String? = fields(raw)["BARCODE"]?.ifBlank { null }
}
