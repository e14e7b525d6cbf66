/*
 * Composable confirm button for the currency warning dialog. It shares three states with the
 * settings screen and, on click, hides the dialog and commits the pending currency.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

internal class StoreSettingsConvertButton(
    private val showCurrencyWarningDialog: MutableState<Boolean>,
    private val pendingConvertCurrency: MutableState<String?>,
    private val currency: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null pending value leaves the currency as it was. The pending value is then cleared so
        // a later confirm cannot reapply it.
        TextButton(
            onClick = {
                showCurrencyWarningDialog.value = false
                pendingConvertCurrency.value?.let { currency.value = it }
                pendingConvertCurrency.value = null
            }
        ) {
            Text(stringResource(R.string.convert))
        }
    }
}
