/*
 * Immutable tree node holding a name, an attribute map, nested child nodes and optional text.
 */
package uz.hyperteo.local.ar.ui.components

data class XmlNode(
    val name: String,
    val attributes: Map<String, String>,
    val children: List<XmlNode>,
    val text: String?,
)
