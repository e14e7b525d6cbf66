/*
 * Composable close button for the saved dialog. It hides the dialog first and then calls
 * onDismiss, so the callback runs with the dialog state already cleared.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

internal class StoreSettingsSavedCloseButton(
    private val onDismiss: () -> Unit,
    private val showSaveDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                showSaveDialog.value = false
                onDismiss()
            }
        ) {
            Text(stringResource(R.string.close))
        }
    }
}
