/*
 * Four priority levels whose enum ordinals run from LOW=0 up to URGENT=3.
 */
package uz.hyperteo.local.ar.notifications

enum class NotificationPriority {
    LOW, MEDIUM, HIGH, URGENT
}
