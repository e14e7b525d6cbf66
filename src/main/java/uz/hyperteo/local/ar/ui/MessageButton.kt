/*
 * Holds one message button's label, its action string and its style, which defaults to "primary".
 */
package uz.hyperteo.local.ar.ui

data class MessageButton(
    val text: String,
    val action: String,
    val style: String = "primary"
)
