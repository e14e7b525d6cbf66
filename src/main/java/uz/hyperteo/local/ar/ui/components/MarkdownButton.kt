/*
 * Immutable button data: text and url are required; position, color and action default to strings.
 */
package uz.hyperteo.local.ar.ui.components

data class MarkdownButton(
    val text: String,
    val url: String,
    val position: String = "center",
    val color: String = "primary",
    val action: String = "url",
)
