/*
 * Shows generatedKey and a button that uploads the result of viewModel.exportAllData() under that
 * key through RetrofitClient.transferApi. The caller owns the four MutableState holders. The
 * upload coroutine writes them, and the composable reads isUploading and transferStatus back, so
 * recomposition swaps the button between a spinner and a label and disables it while a request
 * runs. A successful upload sets transferStatus to "uploaded", which relabels the button for a
 * repeat upload. A failure or exception only fills error.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uz.hyperteo.local.ar.data.remote.RetrofitClient
import uz.hyperteo.local.ar.data.remote.TransferUploadRequest
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/**
 * The state holders are shared with the caller, which can observe or reset them; this class never
 * clears transferStatus.
 */
class TransferSheetColumn(
    private val generatedKey: String,
    private val scope: CoroutineScope,
    private val viewModel: SalesViewModelLocal,
    private val isUploading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val transferStatus: MutableState<String?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Sizning kalitingiz", color = MaterialTheme.colorScheme.onSecondaryContainer, style = MaterialTheme.typography.labelMedium)
            Text(
                text = generatedKey,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp
            )

            Button(
                onClick = {
                    scope.launch {
                        // Clearing error and message first keeps a stale result from an earlier
                        // attempt from showing next to the new one.
                        isUploading.value = true
                        error.value = null
                        message.value = null
                        try {
                            // An exception thrown here, before any request is sent, is caught
                            // below the same way as a network failure.
                            val data = viewModel.exportAllData()
                            val response = RetrofitClient.transferApi.upload(
                                TransferUploadRequest(generatedKey, data)
                            )
                            // Success needs both a 2xx status and success == true in the body. A
                            // 2xx response with a null body or success false takes the error
                            // branch.
                            if (response.isSuccessful && response.body()?.success == true) {
                                transferStatus.value = "uploaded"
                                // The server's message is preferred, with a fixed label as
                                // fallback when the body has none.
                                message.value = response.body()?.message ?: "Ma'lumotlar yuklandi"
                            } else {
                                // When the body or its message is null, the HTTP code is embedded
                                // instead, e.g. a 500 response yields the fallback text ending in
                                // (500).
                                error.value = response.body()?.message ?: "Yuklash amalga oshmadi (${response.code()})"
                            }
                        } catch (e: Exception) {
                            // The exception's message may be null, in which case the literal text
                            // null is appended.
                            error.value = "Tarmoq xatosi: ${e.message}"
                        } finally {
                            // Runs on every path, so the button is enabled again even after an
                            // exception.
                            isUploading.value = false
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isUploading.value,
                shape = RoundedCornerShape(16.dp)
            ) {
                // While uploading, the spinner replaces both the icon and the label.
                if (isUploading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Icon(Icons.Default.CloudUpload, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
                    Text(if (transferStatus.value == "uploaded") "Qayta yuklash" else "Ma'lumotlarni yuklash")
                }
            }
        }
    }
}
