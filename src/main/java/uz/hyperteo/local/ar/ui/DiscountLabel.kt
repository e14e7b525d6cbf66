/*
 * Shows a product's discount as small bold text, for example "-15%" for a discountPercent of 15,
 * in the on-error-container color with slight padding.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The percent is printed exactly as given, with no rounding or range check.
 */
internal class DiscountLabel(private val discountPercent: Int) {
    @Composable
    operator fun invoke() {
        Text(
            text = "-$discountPercent%",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
        )
    }
}
