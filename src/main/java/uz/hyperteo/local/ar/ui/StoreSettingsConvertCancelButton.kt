/*
 * Composable cancel button for the currency warning dialog: it hides the dialog and drops the
 * pending currency, leaving the selected currency unchanged.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

internal class StoreSettingsConvertCancelButton(
    private val showCurrencyWarningDialog: MutableState<Boolean>,
    private val pendingConvertCurrency: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clearing the pending value keeps a later confirm from applying this discarded choice.
        TextButton(
            onClick = {
                showCurrencyWarningDialog.value = false
                pendingConvertCurrency.value = null
            }
        ) {
            Text(stringResource(R.string.cancel))
        }
    }
}
