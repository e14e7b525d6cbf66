/*
 * Immutable notification whose type defaults to "info" and actions to an empty list; its timestamp
 * is a plain string.
 */
package uz.hyperteo.local.ar.ui.components

data class ServerNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: String = "info",
    val timestamp: String,
    val actions: List<NotificationAction> = emptyList(),
)
