/*
 * Renders a markdown string as one scrolling column in Compose. MarkdownRenderer first groups the
 * raw lines into entries, so that a fenced code block stays one entry, then picks a composable for
 * each entry by its leading characters. After the entries it appends one button item per link that
 * extractButtons finds. extractButtons parses "[text](url)" with an optional "{key=value}" list
 * into MarkdownButton values. MarkdownButtonComponent turns a button's color, action and position
 * strings into theme colors, an icon and a row arrangement, and MarkdownBlock wraps content in a
 * card and picks its renderer from a title string.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Markdown Renderer - markdown matnini qatorlar va tugmalar ko'rinishida chiqaradi
 */
@Composable
fun MarkdownRenderer(
    markdown: String,
    modifier: Modifier = Modifier,
    onLinkClick: (String) -> Unit = {},
    onButtonClick: (MarkdownButton) -> Unit = {}
) {
    // Read once per composition and passed to each button item below, together with onButtonClick.
    val uriHandler = LocalUriHandler.current
    
    // Markdown'ni qatorlarga ajratish; a fenced code block, from its opening ``` line to its
    // closing one, stays one entry
    val lines = markdown.split("\n")
        .fold(mutableListOf<String>()) { entries, line ->
            val open = entries.lastOrNull()?.let { it.startsWith("```") && (it.length == 3 || !it.endsWith("```")) } == true
            // Traced: "```kotlin", "val a = 1", "```" gives first "```kotlin", which is open
            // because it lacks a closing fence. Then it gives "```kotlin\nval a = 1", still open,
            // and then "```kotlin\nval a = 1\n```", which ends in ``` and is longer than 3, so it
            // is closed. A fence with no closing line takes every remaining line into its entry.
            if (open) entries[entries.lastIndex] += "\n$line" else entries += line
            // fold hands the returned list to the next step, so the same mutable list must be
            // returned.
            entries
        }
    // Keyed on markdown, so the links are parsed again only when the text changes.
    val buttons = remember(markdown) {
        extractButtons(markdown)
    }
    
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Branches are tried top to bottom and the first match wins. Because of this, a fenced
        // entry is handled by the ``` branch before the single-backtick test, which "```x```"
        // would also pass.
        items(lines) { line ->
            when {
                // Sarlavhalar
                line.startsWith("### ") -> {
                    // Only the prefix with its space is removed; "#Title" with no space falls
                    // through to the paragraph branch.
                    Text(
                        text = line.removePrefix("### "),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                line.startsWith("## ") -> {
                    Text(
                        text = line.removePrefix("## "),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                line.startsWith("# ") -> {
                    Text(
                        text = line.removePrefix("# "),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                
                // Iqtiboslar
                line.startsWith("> ") -> {
                    // Each "> " line gets its own card, so a quote over three lines shows as three
                    // stacked cards.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(
                            text = line.removePrefix("> "),
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(12.dp),
                            fontStyle = FontStyle.Italic,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                
                // Kod bloklari
                line.startsWith("```") -> {
                    // A block on several lines names its language on the opening fence and holds
                    // the lines up to the closing one; one on a single line, "```let a = 1```",
                    // gets "let a = 1". With no language named, it is "javascript".
                    val fenced = line.removePrefix("```").removeSuffix("```")
                    // Traced for "```kotlin\nval a = 1\n```": fenced is "kotlin\nval a = 1\n". The
                    // code is the part after the first newline with trailing newlines trimmed,
                    // "val a = 1", and the language is the first line, "kotlin". An unclosed last
                    // block has no suffix to remove, so all its lines are kept.
                    HyperTeoCodeBlock(
                        code = if ('\n' in fenced) fenced.substringAfter('\n').trimEnd('\n') else fenced.trim(),
                        language = fenced.substringBefore('\n').trim().takeIf { '\n' in fenced && it.isNotEmpty() } ?: "javascript"
                    )
                }
                // length > 2 leaves "`" and "``" to the paragraph branch; "`npm i`" shows as "npm
                // i" on a rounded background.
                line.startsWith("`") && line.endsWith("`") && line.length > 2 -> {
                    Text(
                        text = line.drop(1).dropLast(1),
                        style = MaterialTheme.typography.bodyMedium,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.colorScheme.surfaceVariant,
                                shape = CircleShape
                            )
                            .padding(start = 8.dp, end = 8.dp, top = 4.dp, bottom = 4.dp)
                    )
                }
                
                // Ro'yxatlar
                line.startsWith("- ") || line.contains(Regex("^\\d+\\. ")) -> {
                    // Both "- " and numbered lines ("2. ") draw the same dot, so list numbers are
                    // not shown.
                    Row {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary)
                                .align(Alignment.Top)
                                .padding(top = 8.dp)
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        // Only one of the two removals matches a given line; the other leaves the
                        // text unchanged.
                        Text(
                            text = line.removePrefix("- ").replaceFirst(Regex("^\\d+\\. "), ""),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                
                // Paragraf
                line.isNotBlank() -> {
                    // Shown as written, so inline link syntax stays visible here even though the
                    // same link also yields a button below.
                    Text(
                        text = line,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                
                // Bo'sh qator
                else -> {}
            }
        }
        
        // Tugmalar
        items(buttons.size) { MarkdownButtonItem(buttons, uriHandler, onButtonClick)(this, it) }
    }
}

/**
 *  Markdown'dan tugmalarni ajratib olish
 */
fun extractButtons(markdown: String): List<MarkdownButton> {
    // Buttons are returned in the order the links appear in the text, and repeated links give
    // repeated buttons.
    val buttons = mutableListOf<MarkdownButton>()
    // Regex: [text](url) va ixtiyoriy {attrs}; an image, ![alt](src), is no button
    val regex = Regex("(?<!!)\\[(.*?)\\]\\((.*?)\\)(?:\\s*\\{(.*?)\\})?")
    
    // The lazy ".*?" groups stop at the first "]", ")" and "}", so a label or url holding those
    // characters is cut short.
    regex.findAll(markdown).forEach { match ->
        val text = match.groupValues[1]
        val url = match.groupValues[2]
        // When no "{...}" follows, the unmatched group comes back as an empty string.
        val attrStr = match.groupValues[3]
        
        // These defaults stay for any key that is missing. Example: "[Copy](abc) {action=copy,
        // color=info}" gives text "Copy", url "abc", action "copy", color "info", position
        // "center".
        var position = "center"
        var color = "primary"
        var action = "url"
        
        if (attrStr.isNotEmpty()) {
            attrStr.split(",").forEach { keyVal ->
                val parts = keyVal.trim().split("=")
                if (parts.size == 2) {
                    val key = parts[0].trim()
                    val value = parts[1].trim()
                    // Unknown keys are ignored; if a key appears twice, the later value wins.
                    when (key) {
                        "position" -> position = value
                        "color" -> color = value
                        "action" -> action = value
                    }
                }
            }
        }
        
        buttons.add(MarkdownButton(text, url, position, color, action))
    }
    
    return buttons
}

/**
 * Shows one MarkdownButton as a full-width row holding a single icon-and-label Button. Every
 * unrecognised color, action or position string falls back to the else branch of its mapping.
 */
@Composable
fun MarkdownButtonComponent(
    button: MarkdownButton,
    onClick: () -> Unit
) {
    // Rang aniqlash
    val contentColor = when (button.color) {
        "success" -> MaterialTheme.colorScheme.primary
        "danger" -> MaterialTheme.colorScheme.error
        "info" -> MaterialTheme.colorScheme.tertiary
        "dynamic" -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.primary
    }
    
    // Paired with contentColor: "success", "dynamic" and unknown values all resolve to the primary
    // pair, the same as the default "primary".
    val containerColor = when (button.color) {
        "success" -> MaterialTheme.colorScheme.primaryContainer
        "danger" -> MaterialTheme.colorScheme.errorContainer
        "info" -> MaterialTheme.colorScheme.tertiaryContainer
        "dynamic" -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.primaryContainer
    }
    
    // Ikon aniqlash
    val icon: ImageVector = when (button.action) {
        "url" -> Icons.Default.OpenInNew
        "copy" -> Icons.Default.ContentCopy
        "task" -> Icons.Default.CheckCircle
        else -> Icons.Default.ArrowForward
    }

    // Pozitsiyaga qarab Arrangement
    val horizontalArrangement = when (button.position) {
        "left" -> Arrangement.Start
        "right" -> Arrangement.End
        "justify" -> Arrangement.SpaceBetween
        else -> Arrangement.Center
    }

    // With "justify" the button fills the row, so SpaceBetween with one child leaves it spanning
    // the full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.Top
    ) {
        // The action string only picks the icon here; what a click does is left to the onClick the
        // caller passes in.
        Button(
            onClick = onClick,
            modifier = Modifier
                .height(48.dp)
                .then(
                    when (button.position) {
                        "justify" -> Modifier.fillMaxWidth()
                        else -> Modifier.wrapContentWidth()
                    }
                ),
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(
                containerColor = containerColor,
                contentColor = contentColor
            )
        ) {
            // contentDescription is null because the text beside the icon already labels the
            // button.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = button.text,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
        }
    }
}


/**
 * Wraps content in a rounded surfaceVariant card; title chooses which block composable fills it.
 */
@Composable
fun MarkdownBlock(
    content: String,
    title: String = "text",
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(8.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // There is no else branch, so any title other than the four listed gives an empty card.
        when (title) {
            "text" -> MarkdownBlockContent(content)
            "code" -> HyperTeoCodeBlock(content)
            "json" -> HyperTeoJsonBlock(content)
            "chat" -> HyperTeoChatBlock(content)
        }
    }
}
