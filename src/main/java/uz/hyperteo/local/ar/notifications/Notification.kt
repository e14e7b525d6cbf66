package uz.hyperteo.local.ar.notifications

import java.util.UUID

/**
 * One entry of the in-app notification centre kept by [NotificationManager]; [timestamp] is the
 * creation time that pruning and the 24-hour throttles read.
 */
data class Notification(
    val id: String = UUID.randomUUID().toString(),
    val type: NotificationType,
    val title: String,
    val message: String,
    val priority: NotificationPriority,
    val data: Map<String, Any> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
    val actionable: Boolean = false,
    val actionType: String? = null
)
