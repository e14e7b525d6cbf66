/*
 * Wraps one quote string in a class whose invoke operator draws it, so a caller can call the
 * instance like a composable inside a column.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

// Card content of a quote block: the quoted text in italics
internal class MarkdownTextQuote(
    private val quoteText: String
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The text gets 12 dp of padding on every side, and its color is Material's
        // on-primary-container role, which is meant for a primary-container background.
        Text(
            text = quoteText,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontStyle = FontStyle.Italic
            ),
            modifier = Modifier.padding(12.dp)
        )
    }
}
