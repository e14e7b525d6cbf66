/*
 * Builds the OK button of the due date picker. A click copies the picker's selected date, in
 * milliseconds, into dueDate and sets showDatePicker to false.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/** Confirm button of the due date picker: stores the selected date and closes the picker. */
@OptIn(ExperimentalMaterial3Api::class)
internal class PaymentSheetDueDateConfirm(
    private val datePickerState: DatePickerState,
    private val dueDate: MutableState<Long?>,
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // The lambda is remembered per datePickerState and reads the selection at click time, not at
    // composition.
    val onConfirmClick = remember(datePickerState) {
      {
        // selectedDateMillis is null when no date is picked, so OK then clears the due date.
        dueDate.value = datePickerState.selectedDateMillis
        showDatePicker.value = false
      }
    }
    TextButton(
    	onClick = onConfirmClick,
    ) {
      Text(stringResource(android.R.string.ok))
    }
  }
}
