/*
 * Fills the due date dialog's column with a Material 3 DatePicker bound to the given state. The
 * selection stays in datePickerState, where the confirm button reads it.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/** Content of the due date picker dialog. */
@OptIn(ExperimentalMaterial3Api::class)
internal class PaymentSheetDueDatePicker(
    private val datePickerState: DatePickerState,
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override operator fun invoke(
    columnScope: ColumnScope,
  ) {
    DatePicker(state = datePickerState)
  }
}
