package uz.hyperteo.local.ar.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

/** Label of the discount field: percent or amount, depending on the discount mode. */
internal class PaymentSheetDiscountFieldLabel(
    private val discountMode: MutableState<String>,
) : @Composable () -> Unit {
  /**
   * discountMode.value is read during composition, so the label recomposes when the mode changes
   * without a new instance being built.
   */
  @Composable
  override operator fun invoke() {
    // Only the exact string "percent" selects the percent label; any other mode value, including
    // an empty one, shows the amount label.
    val res = if (discountMode.value == "percent")
        R.string.discount_percent_label
    else
        R.string.discount_amount_label
    Text(text = stringResource(res))
  }
}
