/*
 * Draws the 22 dp profile glyph for the bottom bar, picking its image vector from whether the
 * captured screen equals ScreenLocal.PROFILE.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

// Bottom navigation icon for the profile tab, filled while that tab is selected.
internal class MainBottomNavProfileIcon(private val current: ScreenLocal) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Any screen other than PROFILE, including the debtors and sales tabs, gets the outlined
    // glyph; the size matches the other tab icons, and the description reuses the profile label
    // string.
    Icon(imageVector = if (current == ScreenLocal.PROFILE) Icons.Default.Person else Icons.Outlined.PersonOutline,
        contentDescription = stringResource(R.string.profile), modifier =
        Modifier.size(22.dp))
  }
}
