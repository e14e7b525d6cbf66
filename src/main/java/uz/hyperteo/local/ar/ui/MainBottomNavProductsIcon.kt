/*
 * Draws the 22 dp products glyph for the bottom bar, picking its image vector from whether the
 * captured screen equals ScreenLocal.PRODUCTS.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

// Bottom navigation icon for the products tab, filled while that tab is selected.
internal class MainBottomNavProductsIcon(private val current: ScreenLocal) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Unlike the home and profile icons, the two states use different glyphs, filled Inventory
    // versus outlined Inventory2, not two forms of one; the description reuses the products label
    // string.
    Icon(imageVector = if (current == ScreenLocal.PRODUCTS) Icons.Default.Inventory else Icons.Outlined.Inventory2,
        contentDescription = stringResource(R.string.products), modifier =
        Modifier.size(22.dp))
  }
}
