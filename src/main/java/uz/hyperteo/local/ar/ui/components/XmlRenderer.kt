/*
 * Shows an XML string as a card with a status header and a collapsible tree of its elements. A
 * LaunchedEffect parses the string with XmlPullParser into XmlNode values each time it changes. A
 * successful parse stores the node list, and any exception marks the input invalid and clears the
 * nodes. XmlRenderer owns the parsed nodes and the set of expanded tree places, and passes a
 * toggle callback down to XmlTree, which calls itself for every expanded element that has
 * children. The edit and save buttons hand back the unparsed input string.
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
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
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

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import uz.hyperteo.local.ar.R

/**
 * expandedTags is remembered without a key, so a place such as "/0/1" stays expanded when
 * xmlString changes and then applies to whatever element sits at that place in the new tree.
 */
@Composable
fun XmlRenderer(
    xmlString: String,
    modifier: Modifier = Modifier,
    onEdit: (String) -> Unit = {},
    onSave: (String) -> Unit = {},
    onExternalLink: (String) -> Unit = {}
) {
    // Expansion is keyed by each element's place in the tree, not by its tag name, so toggling one
    // `<item>` leaves the other elements named `item` as they are.
    var expandedTags by remember { mutableStateOf(setOf<String>()) }
    // Only the effect below writes these two values; the card colour, icon and title read
    // isValidXml, and the choice between tree and error card reads parsedNodes.
    var isValidXml by remember { mutableStateOf(true) }
    var parsedNodes by remember { mutableStateOf<List<XmlNode>?>(null) }

    // Keyed on xmlString, so a new string cancels the running effect and parses again; parser
    // exceptions thrown from parseXml end up in the catch.
    LaunchedEffect(xmlString) {
        try {
            parsedNodes = parseXml(xmlString)
            // Resetting to true is needed because an earlier string may have left the flag false.
            isValidXml = true
        } catch (e: Exception) {
            // Clearing the nodes together with the flag makes the body show the error card rather
            // than a tree left over from an earlier string.
            isValidXml = false
            parsedNodes = null
        }
    }

    // The container switches to errorContainer when parsing failed, in step with the error icon
    // and title in the header.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isValidXml)
                MaterialTheme.colorScheme.surface
            else
                MaterialTheme.colorScheme.errorContainer
        )
    ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = if (isValidXml) Icons.Default.CheckCircle else Icons.Default.Error,
                        contentDescription = null,
                        tint = if (isValidXml)
                            MaterialTheme.colorScheme.primary
                        else
                            MaterialTheme.colorScheme.error
                    )
                    // The format name goes in as an argument to the shared valid and error string
                    // resources.
                    Text(
                        text = if (isValidXml) stringResource(R.string.status_valid, "XML") else stringResource(R.string.status_error, "XML"),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons pass the raw input, not anything rebuilt from parsedNodes, so a
                    // string that fails to parse can still be edited or saved.
                    IconButton(onClick = { onEdit(xmlString) }) { Icon(Icons.Default.Edit, null) }
                    IconButton(onClick = { onSave(xmlString) }) { XmlSaveIcon(currentComposer, 0) }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            if (parsedNodes != null) {
                // parsedNodes!! is needed because a delegated state property cannot be smart-cast
                // after the null check. Assigning a new set to expandedTags is what makes Compose
                // recompose the tree.
                XmlTree(
                    nodes = parsedNodes!!,
                    expandedTags = expandedTags,
                    onToggle = { tag ->
                        expandedTags = if (tag in expandedTags)
                            expandedTags - tag
                        else
                            expandedTags + tag
                    },
                    onExternalLink = onExternalLink
                )
            } else {
                // background comes before padding in the chain, so the error colour also fills the
                // 12dp padding area.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            MaterialTheme.colorScheme.error,
                            RoundedCornerShape(8.dp)
                        )
                        .padding(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    XmlParseErrorText(this, currentComposer, 0)
                }
            }
        }
    }
}

/**
 * Renders one list of siblings and recurses into expanded elements. path is the parent's place,
 * and each node's place is path plus its index, so the second child of the first root is "/0/1".
 * Each nested call's Column sits inside the parent's Column, which is already padded, so the start
 * padding adds up: depth 1 is indented 16dp, and depth 2 is 16 + 32 = 48dp.
 */
@Composable
private fun XmlTree(
    nodes: List<XmlNode>,
    expandedTags: Set<String>,
    onToggle: (String) -> Unit,
    onExternalLink: (String) -> Unit,
    depth: Int = 0,
    path: String = ""
) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(start = (depth * 16).dp)) {
        // Every node row is clickable, including leaves. Toggling a leaf adds its place to
        // expandedTags, which changes nothing for the leaf itself.
        nodes.forEachIndexed { index, node ->
            val nodePath = "$path/$index"
            // Expansion depends only on this place string, so it follows an element's position
            // among its siblings, not the element itself.
            val isExpanded = expandedTags.contains(nodePath)
            val hasChildren = node.children.isNotEmpty()

            // Opening tag
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggle(nodePath) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = when {
                        // Only elements with children get an expand or collapse arrow; leaves get
                        // a label icon.
                        hasChildren && isExpanded -> Icons.Default.ExpandMore
                        hasChildren -> Icons.Default.ChevronRight
                        else -> Icons.Default.Label
                    },
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (hasChildren)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "<${node.name}>",
                    style = TextStyle(
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                )
                // parseXml trims text, so whitespace-only content arrives as an empty string and
                // is hidden here.
                if (!node.text.isNullOrEmpty()) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = node.text,
                        style = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    )
                }
            }

            // Children (recursive)
            if (isExpanded && hasChildren) {
                Spacer(modifier = Modifier.height(4.dp))
                // Every level gets the same expandedTags and onToggle, so one set of places serves
                // the whole tree.
                XmlTree(
                    nodes = node.children,
                    expandedTags = expandedTags,
                    onToggle = onToggle,
                    onExternalLink = onExternalLink,
                    depth = depth + 1,
                    path = nodePath
                )
            }

            // Attributes
            if (node.attributes.isNotEmpty()) {
                // Attributes are drawn after the children, so for an expanded element they appear
                // below its nested rows, just above its closing tag.
                Spacer(modifier = Modifier.height(4.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp)
                ) {
                    // parseXml fills a mutableMapOf, which keeps insertion order, so attributes
                    // are listed in document order.
                    node.attributes.forEach { (key, value) ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "$key=",
                                style = TextStyle(
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                            // The value is only wrapped in quotes for display; it is not escaped.
                            Text(
                                text = "\"$value\"",
                                style = TextStyle(
                                    color = MaterialTheme.colorScheme.tertiary,
                                    fontSize = 14.sp,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                        }
                    }
                }
            }

            // Closing tag
            Spacer(modifier = Modifier.height(8.dp))
            // The enclosing Column's depth padding alone indents it, so a closing tag sits under
            // its opening tag.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // Every element gets a closing-tag row, whether it is a leaf or collapsed.
                Text(
                    text = "</${node.name}>",
                    style = TextStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        fontFamily = FontFamily.Monospace
                    )
                )
            }
        }
    }
}

/**
 * Builds XmlNode trees with a stack of open elements. Children lists are copied, not mutated. Each
 * START_TAG appends the new node to a copy of its parent. Each END_TAG writes the finished node,
 * now holding its text and children, back into the parent's last child slot, replacing the empty
 * node added at START_TAG. Returns the top-level elements.
 */
private fun parseXml(xmlString: String): List<XmlNode> {
    val factory = XmlPullParserFactory.newInstance()
    val parser = factory.newPullParser()
    // byteInputStream encodes as UTF-8, and the parser is told the same encoding, so the two
    // agree.
    parser.setInput(xmlString.byteInputStream(), "UTF-8")

    val nodes = mutableListOf<XmlNode>()
    val stack = mutableListOf<XmlNode>()
    val currentText = StringBuilder()

    // eventType is read before next(), so the START_DOCUMENT event matches no branch and is
    // skipped.
    while (parser.eventType != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
            XmlPullParser.START_TAG -> {
                val name = parser.name
                val attrs = mutableMapOf<String, String>()
                for (i in 0 until parser.attributeCount) {
                    attrs[parser.getAttributeName(i)] = parser.getAttributeValue(i)
                }
                // The node starts with no children and null text; later copies fill both in.
                val node = XmlNode(name, attrs, emptyList(), null)
                // Clearing here drops text seen before this child opened, so a parent with
                // children keeps only the text after its last child closes. For example,
                // <a>x<b/>y</a> gives b the text "" and a the text "y".
                currentText.clear()

                if (stack.isNotEmpty()) {
                    val parent = stack.last()
                    // Only the stack entry is replaced. The grandparent still holds the old
                    // version of this parent until the parent's END_TAG writes the updated one
                    // back.
                    stack[stack.size - 1] = parent.copy(children = parent.children + node)
                } else {
                    nodes.add(node)
                }
                stack.add(node)
            }
            XmlPullParser.END_TAG -> {
                // The popped entry is the newest copy of the closing element, holding every child
                // added while it was open.
                val openNode = stack.removeLast()
                // An element with no text gets "" rather than null.
                val updated = openNode.copy(text = currentText.toString().trim())
                // The node being closed is always the most recently added entry of its parent (or of the roots)
                if (stack.isNotEmpty()) {
                    val p = stack.last()
                    val idx = p.children.lastIndex
                    if (idx >= 0) {
                        val newChildren = p.children.toMutableList()
                        newChildren[idx] = updated
                        stack[stack.size - 1] = p.copy(children = newChildren)
                    }
                } else {
                    val idx = nodes.lastIndex
                    if (idx >= 0) nodes[idx] = updated
                }
                // Clearing lets text that follows this closing tag count toward the parent.
                currentText.clear()
            }
            XmlPullParser.TEXT -> {
                // Consecutive TEXT events are appended, so the text is collected until the next
                // START_TAG or END_TAG.
                currentText.append(parser.text)
            }
        }
        // On malformed input, next() throws XmlPullParserException, which leaves parseXml and is
        // caught by the LaunchedEffect.
        parser.next()
    }

    return nodes
}
