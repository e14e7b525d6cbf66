/*
 * Maps the JSON keys transfer_key and created_at onto camelCase properties, all of them nullable.
 */
package uz.hyperteo.local.ar.data.remote

import com.google.gson.annotations.SerializedName

data class TransferKeyData(
    @SerializedName("transfer_key") val transferKey: String? = null,
    val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
