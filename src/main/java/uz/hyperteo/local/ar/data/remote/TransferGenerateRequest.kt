/*
 * Wraps one phone string as the only field of a request payload.
 */
package uz.hyperteo.local.ar.data.remote

data class TransferGenerateRequest(
    val phone: String
)
