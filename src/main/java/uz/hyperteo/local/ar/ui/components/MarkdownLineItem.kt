/*
 * Draws one lazy-list row from a list of markdown lines. invoke fetches the line at the index, and
 * MarkdownContent matches its prefix in a fixed order to pick a heading, bullet, quote, spacer or
 * plain-text layout. Markers are stripped and the rest trimmed before display. Bullet text and
 * plain lines are clickable, and each click object is remembered for the callback and text pair it
 * reports to onTextSelect.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.hyperteo.local.ar.ui.MarkdownTextQuote

// Renders one markdown line of the lazy list, picking the style from the line's prefix.
class MarkdownLineItem(
    private val items: List<String>,
    private val onTextSelect: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Takes the first matching prefix, so order matters: the fence and empty checks must come
     * before else, or those lines would render as clickable text.
     */
    @Composable
    private fun LazyItemScope.MarkdownContent(markdownText: String) {
        when {
            markdownText.startsWith("# ") -> {
                // Counts the leading run of '#'. For "# Title" this gives 1, so drop(1) and trim
                // leave "Title", styled at 28.sp Bold.
                val level = markdownText.takeWhile { it == '#' }.length
                val text = markdownText.drop(level).trim()

                Text(
                    text = text,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = when (level) {
                            1 -> 28.sp
                            2 -> 24.sp
                            3 -> 20.sp
                            else -> 18.sp
                        },
                        fontWeight = when (level) {
                            1 -> FontWeight.Bold
                            2 -> FontWeight.SemiBold
                            else -> FontWeight.Medium
                        }
                    ),
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            // "## " does not start with "# ", so two-hash lines reach this branch. drop(2) removes
            // the "##" and trim removes the space, so "## Setup" becomes "Setup".
            markdownText.startsWith("## ") -> {
                val text = markdownText.drop(2).trim()
                Text(
                    text = text,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            markdownText.startsWith("### ") -> {
                // Same pattern with three characters: "### Notes" becomes "Notes".
                val text = markdownText.drop(3).trim()
                Text(
                    text = text,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            markdownText.startsWith("- ") -> {
                // Strips "- " and any extra spaces. Only this text, not the bullet glyph, gets the
                // click handler.
                val text = markdownText.drop(2).trim()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = "•",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    // Keyed on the callback and text, so the same click object survives
                    // recomposition until either one changes.
                    val onClick = remember(onTextSelect, text) {
                        MarkdownLineClick(onTextSelect, text)
                    }
                    Text(
                        text = text,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.clickable(onClick = onClick)
                    )
                }
            }

            markdownText.startsWith("> ") -> {
                val text = markdownText.drop(2).trim()
                // The quote body comes from MarkdownTextQuote, built from the stripped text and
                // invoked with the card's content scope.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer
                    ),
                    shape = RoundedCornerShape(8.dp),
                    content = { MarkdownTextQuote(text)(this) }
                )
            }

            markdownText.startsWith("```") -> {
                // Code fence lines render nothing
            }

            // Only a truly empty line gets the gap. A whitespace-only line is not empty, so it
            // falls through to plain text.
            markdownText.isEmpty() -> {
                Spacer(modifier = Modifier.height(8.dp))
            }

            else -> {
                // Unlike bullets, the whole line is passed to the callback, with nothing stripped
                // or trimmed.
                val onClick = remember(onTextSelect, markdownText) {
                    MarkdownLineClick(onTextSelect, markdownText)
                }
                Text(
                    text = markdownText,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick)
                        .padding(vertical = 4.dp)
                )
            }
        }
    }

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val item = items[index]

        // MarkdownContent is an extension on LazyItemScope, so it is called on the scope the list
        // passes in.
        scope.MarkdownContent(item)
    }
}
