/*
 * Parses a JSON text with Gson and draws it as a card with a validity header, edit and save
 * buttons, and a collapsible key tree. JsonRenderer owns all the state: the parsed map, the
 * validity flag and the set of expanded key paths. JsonTree keeps no state of its own; it reads
 * that set and reports clicks through onKeyClick, which JsonRenderer turns into a toggle. Each
 * tree level draws one row per entry and recurses into a nested object only when its path is in
 * the set. String values that look like links are handed to onExternalLink.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import uz.hyperteo.local.ar.R

/**
 * The three callbacks default to no-ops, and onEdit and onSave receive the unparsed text, not the
 * map. When parsing fails or yields null, the tree is replaced by the parse-error box.
 */
@Composable
fun JsonRenderer(
    jsonString: String,
    modifier: Modifier = Modifier,
    onEdit: (String) -> Unit = {},
    onSave: (String) -> Unit = {},
    onExternalLink: (String) -> Unit = {}
) {
    // Holds the expanded keys' paths from the root, so a key name met at several places toggles
    // each on its own; it is passed unchanged to every nested JsonTree level.
    var expandedKeys by remember { mutableStateOf(setOf<String>()) }
    // Both start as valid with nothing parsed, and the effect below sets them together for each
    // new jsonString.
    var isValidJson by remember { mutableStateOf(true) }
    var parsedJson by remember { mutableStateOf<Map<String, Any>?>(null) }

    // Keyed on jsonString, so parsing reruns only when the text changes, not on every
    // recomposition; expandedKeys is not reset, so paths from an earlier text stay in the set.
    LaunchedEffect(jsonString) {
        try {
            // Map::class.java gives Gson no element types, so objects arrive as maps with string
            // keys in document order, arrays as lists, and every JSON number as a Double.
            val gson = Gson()
            // Gson yields null for empty input
            @Suppress("UNCHECKED_CAST")
            parsedJson = gson.fromJson(jsonString, Map::class.java) as Map<String, Any>?
            isValidJson = parsedJson != null
        } catch (e: JsonSyntaxException) {
            // Only syntax errors are caught here, and both fields are cleared so the error box is
            // shown.
            isValidJson = false
            parsedJson = null
        }
    }
    
    // The container switches to errorContainer whenever the text is marked invalid.
    Card(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isValidJson) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.errorContainer
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Header with Status and Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = if (isValidJson) Icons.Default.CheckCircle else Icons.Default.Error,
                        contentDescription = null,
                        tint = if (isValidJson) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                    )
                    // The status strings are format templates filled with the word JSON.
                    Text(
                        text = if (isValidJson) stringResource(R.string.status_valid, "JSON") else stringResource(R.string.status_error, "JSON"),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both buttons pass the original text even when it failed to parse, so any
                    // change to it is left to the caller.
                    IconButton(onClick = { onEdit(jsonString) }) {
                        Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit))
                    }
                    IconButton(onClick = { onSave(jsonString) }) {
                        Icon(Icons.Default.Save, contentDescription = stringResource(R.string.save))
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // Syntax Highlighted Content
            if (parsedJson != null) {
                // The toggle adds a path if it is absent and removes it if present; a new set is
                // assigned, so Compose sees the state change and redraws the tree.
                JsonTree(
                    map = parsedJson!!, 
                    expanded = expandedKeys, 
                    onKeyClick = { key ->
                        expandedKeys = if (expandedKeys.contains(key)) expandedKeys - key else expandedKeys + key
                    },
                    onExternalLink = onExternalLink
                )
            } else {
                // Shown after a failed parse and whenever parsedJson is null, which includes the
                // time before the first parse finishes.
                Card(
                    modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.error, RoundedCornerShape(8.dp)).padding(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    Text(text = stringResource(R.string.format_parse_error, "JSON"), color = MaterialTheme.colorScheme.onError)
                }
            }
        }
    }
}

/**
 * Draws one row per map entry at the given depth and recurses into expanded objects with depth + 1
 * and the entry's path; expanded arrays are listed inline, one line per item. path is the parent's
 * key path and is empty at the root.
 */
@Composable
private fun JsonTree(
    map: Map<String, Any?>, 
    expanded: Set<String>, 
    onKeyClick: (String) -> Unit,
    onExternalLink: (String) -> Unit,
    depth: Int = 0,
    path: String = ""
) {
    // Indentation adds up because each nested level sits inside its parent's padded Column: depth
    // 1 lands at 0 + 16 = 16dp, and depth 2 at 16 + 32 = 48dp.
    Column(modifier = Modifier.fillMaxWidth().padding(start = (depth * 16).dp)) {
        map.forEach { (key, value) ->
            val isExpandable = value is Map<*, *> || value is List<*>
            // At the root, key user gets /user and its child name gets /user/name, matching the
            // paths stored in expandedKeys.
            val keyPath = "$path/$key"
            val isExpanded = expanded.contains(keyPath)
            val isUrl = value is String && (value.startsWith("http://") || value.startsWith("https://"))

            // The whole row is clickable and reports its path even for plain values, but only
            // objects and arrays open a branch below.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onKeyClick(keyPath) }.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Expandable values take priority, then links; the chevron turns to ExpandMore
                // once the path is expanded.
                val iconVector = when {
                    isExpandable -> if (isExpanded) Icons.Default.ExpandMore else Icons.Default.ChevronRight
                    isUrl -> Icons.Default.OpenInNew
                    else -> Icons.Default.Label
                }
                // Objects use primary, arrays tertiary, links error, and everything else
                // onSurfaceVariant.
                val iconTint = when {
                    value is Map<*, *> -> MaterialTheme.colorScheme.primary
                    value is List<*> -> MaterialTheme.colorScheme.tertiary
                    isUrl -> MaterialTheme.colorScheme.error
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }

                Icon(iconVector, modifier = Modifier.size(16.dp), contentDescription = null, tint = iconTint)
                Spacer(modifier = Modifier.width(8.dp))
                
                // Key styling
                val keyColor = if(isExpandable) {
                    // Same color split as the icon, except that plain keys use onSurface.
                    if (value is Map<*, *>) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary
                } else if (isUrl) {
                    MaterialTheme.colorScheme.error
                } else MaterialTheme.colorScheme.onSurface
                
                // Keys are quoted and monospaced, and bold only for objects, arrays and links.
                Text(
                    text = "\"$key\"",
                    style = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = if (isExpandable || isUrl) FontWeight.Bold else FontWeight.Normal, color = keyColor, fontSize = 14.sp)
                )
                
                Spacer(modifier = Modifier.width(8.dp))
                
                // Value summary styling
                val valueText = when (value) {
                    is Map<*, *> -> "{${value.size} items}"
                    is List<*> -> "[${value.size} items]"
                    is String -> "\"$value\""
                    is Number -> value.toString()
                    is Boolean -> value.toString()
                    else -> value.toString()
                }
                
                // Containers show a count, so an object with three entries shows {3 items};
                // strings are quoted, a number 5 shows as 5.0 from Gson's Double, and a JSON null
                // reaches the last branch and prints as null.
                Text(
                    text = valueText,
                    style = TextStyle(fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                )
                
                if (isUrl) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // The cast holds because isUrl is true only for String values; the button
                    // passes just this value to the caller.
                    IconButton(
                        onClick = { onExternalLink(value as String) },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(Icons.Default.OpenInNew, contentDescription = stringResource(R.string.open_link), modifier = Modifier.size(16.dp))
                    }
                }
            }
            
            // A clicked plain value is also in the set, so it gets this spacer even though neither
            // branch below draws anything for it.
            if (isExpanded) {
                Spacer(modifier = Modifier.height(4.dp))
                // Recursion
                when (value) {
                    is Map<*, *> -> {
                        // Gson's object keys are strings, so the unchecked cast matches what the
                        // parser produced; the child uses this entry's path as its prefix.
                        @Suppress("UNCHECKED_CAST")
                        JsonTree(value as Map<String, Any>, expanded, onKeyClick, onExternalLink, depth + 1, keyPath)
                    }
                    is List<*> -> {
                        // Array items are indented a fixed 16dp inside this level's column and
                        // cannot be clicked or expanded.
                        Column(modifier = Modifier.fillMaxWidth().padding(start = 16.dp)) {
                            // Each item is one line labelled by its index, as in [0]: "a"; objects
                            // or arrays nested inside an array print as their toString text on
                            // that line.
                            value.forEachIndexed { index, item ->
                                val isItemUrl = item is String && (item.startsWith("http://") || item.startsWith("https://"))
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "[$index]:", 
                                        style = TextStyle(fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // A null item prints as null through the else branch, and
                                    // numbers show Gson's Double form, such as 2.0.
                                    val itemString = when (item) {
                                        is String -> "\"$item\""
                                        else -> item.toString()
                                    }
                                    Text(
                                        text = itemString,
                                        style = TextStyle(fontFamily = FontFamily.Monospace, color = if (isItemUrl) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                                    )
                                    // The same link test as for map values is applied to each
                                    // item, so every link item has its own open button.
                                    if (isItemUrl) {
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // The cast holds because isItemUrl is true only for a
                                        // String.
                                        IconButton(onClick = { onExternalLink(item as String) }, modifier = Modifier.size(24.dp)) {
                                            Icon(Icons.Default.OpenInNew, contentDescription = stringResource(R.string.open_link), modifier = Modifier.size(16.dp))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
