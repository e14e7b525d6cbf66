package uz.hyperteo.local.ar.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import uz.hyperteo.local.ar.R

// Bottom navigation label for the home tab, bold while that tab is selected.
internal class MainBottomNavHomeLabel(private val current: ScreenLocal) : @Composable () -> Unit {
  /**
   * Reads the tab captured at construction, so it reflects a new selection only when a new
   * instance is built with the new value.
   */
  @Composable
  override fun invoke() {
    // Only HOME gets bold; every other value, including tabs without their own label here, renders
    // normal weight.
    Text(text = stringResource(R.string.home), fontWeight = if (current ==
        ScreenLocal.HOME) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.labelSmall)
  }
}
