/*
 * Sends a required transfer_key string alongside a free-form map whose values may be any type.
 */
package uz.hyperteo.local.ar.data.remote

import com.google.gson.annotations.SerializedName

data class TransferUploadRequest(
    @SerializedName("transfer_key") val transferKey: String,
    val data: Map<String, Any>
)
