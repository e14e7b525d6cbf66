package uz.hyperteo.local.ar.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/** Dismiss button of the due date picker: closes the picker without changing the date. */
internal class PaymentSheetDueDateDismiss(
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // Remembered without keys because the handler only closes the picker and never reads the date.
    val onDismissClick = remember { { showDatePicker.value = false } }
    TextButton(
    	onClick = onDismissClick,
    ) {
      Text(stringResource(android.R.string.cancel))
    }
  }
}
