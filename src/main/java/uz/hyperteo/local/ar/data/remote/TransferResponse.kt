/*
 * Pairs a required success flag with an optional message and nested key data.
 */
package uz.hyperteo.local.ar.data.remote

data class TransferResponse(
    val success: Boolean,
    val message: String? = null,
    val data: TransferKeyData? = null
)
