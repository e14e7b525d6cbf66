/*
 * Builds the app's MaterialTheme from its settings and wraps the content in it. The theme mode
 * picks light or dark. From Android 12 (API 31), dynamic colour takes the system's dynamic scheme;
 * otherwise paletteScheme derives a scheme from one seed colour. The chosen layout direction is
 * provided around the theme for all content.
 */
package uz.hyperteo.local.ar.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

// Main colour of each palette offered in the settings (R.string.color_*); an unknown name,
// such as ThemeManager's "default", falls back to violet.
private val paletteColors = mapOf(
    "violet" to Color(0xFF6750A4),
    "blue" to Color(0xFF1565C0),
    "green" to Color(0xFF2E7D32),
    "pink" to Color(0xFFC2185B),
    "red" to Color(0xFFC62828),
    "teal" to Color(0xFF00796B),
    "yellow" to Color(0xFFF9A825)
)

/**
 * Only the primary, secondary and container roles are set; every other role keeps the
 * darkColorScheme or lightColorScheme default. The on() helper picks black text over colours with
 * luminance above 0.5 and white otherwise, so violet, which is well under 0.5, gets white. In dark
 * mode the primary is the seed moved 35% toward white and the container is the seed moved 50%
 * toward black. In light mode the seed itself is the primary, the container is 80% toward white
 * and the secondary is 20% toward black.
 */
private fun paletteScheme(palette: String, dark: Boolean): ColorScheme {
    val seed = paletteColors[palette] ?: paletteColors.getValue("violet")
    val on = { c: Color -> if (c.luminance() > 0.5f) Color.Black else Color.White }
    return if (dark) {
        val primary = lerp(seed, Color.White, 0.35f)
        val container = lerp(seed, Color.Black, 0.5f)
        darkColorScheme(
            primary = primary, onPrimary = on(primary),
            primaryContainer = container, onPrimaryContainer = Color.White,
            secondary = primary, onSecondary = on(primary),
            secondaryContainer = container, onSecondaryContainer = Color.White
        )
    } else {
        val container = lerp(seed, Color.White, 0.8f)
        lightColorScheme(
            primary = seed, onPrimary = on(seed),
            primaryContainer = container, onPrimaryContainer = Color.Black,
            secondary = lerp(seed, Color.Black, 0.2f), onSecondary = Color.White,
            secondaryContainer = container, onSecondaryContainer = Color.Black
        )
    }
}

@Composable
fun MyMarketTheme(
    themeMode: ThemeMode,
    layoutDirection: LayoutDirection,
    dynamicColor: Boolean,
    colorPalette: String,
    content: @Composable () -> Unit
) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Below API 31 the dynamicColor flag is ignored and the palette is used, because the dynamic
    // scheme functions need Android 12.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val context = LocalContext.current
        if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else {
        paletteScheme(colorPalette, dark)
    }
    // The provided direction replaces the one from the system for everything inside, including the
    // theme's content.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
