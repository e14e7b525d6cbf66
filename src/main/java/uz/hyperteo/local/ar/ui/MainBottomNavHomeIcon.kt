/*
 * Draws the 22 dp home glyph for the bottom bar, choosing its image vector by comparing the screen
 * captured at construction with ScreenLocal.HOME.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

// Bottom navigation icon for the home tab, filled while that tab is selected.
internal class MainBottomNavHomeIcon(private val current: ScreenLocal) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The screen is a fixed val, so a tab change shows only through a new instance; the
    // description reuses the home label string, so screen readers hear the tab name.
    Icon(imageVector = if (current == ScreenLocal.HOME) Icons.Default.Home else Icons.Outlined.Home, contentDescription =
        stringResource(R.string.home), modifier = Modifier.size(22.dp))
  }
}
