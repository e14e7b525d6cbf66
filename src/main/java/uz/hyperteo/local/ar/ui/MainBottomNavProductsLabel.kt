package uz.hyperteo.local.ar.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import uz.hyperteo.local.ar.R

// Bottom navigation label for the products tab, bold while that tab is selected.
internal class MainBottomNavProductsLabel(private val current: ScreenLocal) : @Composable () -> Unit {
  /**
   * Reads the tab captured at construction, so it reflects a new selection only when a new
   * instance is built with the new value.
   */
  @Composable
  override fun invoke() {
    // Only PRODUCTS gets bold; every other value, including tabs without their own label here,
    // renders normal weight.
    Text(text = stringResource(R.string.products), fontWeight = if (current
        == ScreenLocal.PRODUCTS) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.labelSmall)
  }
}
