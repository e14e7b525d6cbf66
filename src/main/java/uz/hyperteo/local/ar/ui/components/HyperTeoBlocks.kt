/*
 * Composables that draw typed content blocks from a raw content string: markdown lines, monospaced
 * code with a language label, JSON handed to JsonRenderer, and chat bubbles.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

// The blocks MarkdownBlock shows by its title.

/** Markdown text line by line, without the button row. */
@Composable
fun MarkdownBlockContent(content: String) {
    // Splitting on "\n" alone keeps a trailing "\r" on lines of CRLF text and keeps empty lines as
    // their own items.
    val lines = content.split("\n")
    LazyColumn(modifier = Modifier.padding(12.dp)) {
        // Each line gets a MarkdownLineItem built with a no-op callback, so taps on lines do
        // nothing here; the returned item content is called with the item scope and index.
        items(lines.size) { MarkdownLineItem(lines, {})(this, it) }
    }
}

/** Code in monospace under its language's name. */
@Composable
fun HyperTeoCodeBlock(code: String, language: String = "text") {
    // Without a language argument the label reads "text".
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
            .padding(12.dp)
    ) {
        Text(language, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        Text(code, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The raw string goes to JsonRenderer as jsonString, unchanged.
 */
@Composable
fun HyperTeoJsonBlock(content: String) {
    JsonRenderer(jsonString = content)
}

/** A chat: each non-blank line is one message bubble. */
@Composable
fun HyperTeoChatBlock(content: String) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // lines() splits on "\n", "\r\n" and "\r", and blank lines are dropped, so "a\n\nb" gives
        // two bubbles.
        content.lines().filter { it.isNotBlank() }.forEach { line ->
            Text(
                text = line,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}
