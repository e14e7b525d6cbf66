/*
 * Immutable action with a required id and label; type defaults to "primary".
 */
package uz.hyperteo.local.ar.ui.components

data class NotificationAction(
    val id: String,
    val label: String,
    val type: String = "primary",
)
