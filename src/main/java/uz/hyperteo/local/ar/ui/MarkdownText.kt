package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A server message's text, line by line: "> " lines as quote cards, the others as paragraphs; blank lines only
 * separate.
 */
@Composable
fun MarkdownText(text: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // lines() splits on \n, \r\n and \r. Blank lines are dropped, so the gap stays 6dp however
        // many there are. Only "> " with the space makes a quote.
        text.lines().filter { it.isNotBlank() }.forEach { line ->
            if (line.startsWith("> ")) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    // removePrefix strips one marker, so "> > x" quotes "> x".
                    MarkdownTextQuote(line.removePrefix("> "))(this)
                }
            } else {
                Text(line, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
