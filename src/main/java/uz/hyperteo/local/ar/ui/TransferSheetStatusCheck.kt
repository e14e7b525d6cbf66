/*
 * Runs one status lookup for a transfer key and writes the result into Compose states owned by the
 * caller. It sets the checking flag and clears any old error and message. It then calls the status
 * API with the trimmed key and stores either the returned status with a matching message, or an
 * error text. The flag is reset on every path.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uz.hyperteo.local.ar.data.remote.RetrofitClient

/**
 * Status endpointini chaqiradi va state'larni yangilaydi.
 */
internal class TransferSheetStatusCheck(
    private val isCheckingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val statusKeyState: MutableState<String>,
    private val transferStatusState: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isCheckingState.value = true
        errorState.value = null
        messageState.value = null
        try {
            val response = RetrofitClient.transferApi.status(statusKeyState.value.trim())
            // Both the HTTP success and the body's success flag must hold, so a 2xx reply with
            // success false takes the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                transferStatusState.value = response.body()?.data?.status
                messageState.value = when (transferStatusState.value) {
                    "pending" -> "Ma'lumotlar hali yuklanmagan"
                    "uploaded" -> "Ma'lumotlar serverda — yuklab olish mumkin"
                    "downloaded" -> "Ma'lumotlar allaqachon qabul qilindi"
                    "expired" -> "Kalit muddati o'tgan"
                    else -> "Holat: ${transferStatusState.value ?: "noma'lum"}"
                }
            } else {
                // Retrofit gives a null body on non-2xx replies, so those replies fall back to the
                // text with the HTTP code.
                errorState.value = response.body()?.message
                    ?: "Holat olinmadi (${response.code()})"
            }
        } catch (e: Exception) {
            errorState.value = "Tarmoq xatosi: ${e.message}"
        } finally {
            isCheckingState.value = false
        }
    }
}
