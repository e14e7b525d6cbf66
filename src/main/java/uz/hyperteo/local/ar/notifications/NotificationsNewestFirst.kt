/*
 * Orders notifications newest first: the larger timestamp sorts earlier because p2 is compared
 * against p1.
 */
package uz.hyperteo.local.ar.notifications

class NotificationsNewestFirst : Comparator<Notification> {
    override fun compare(p1: Notification, p2: Notification) = p2.timestamp.compareTo(p1.timestamp)
}
