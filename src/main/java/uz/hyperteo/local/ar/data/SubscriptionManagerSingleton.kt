/*
 * Shares one SubscriptionManager, built on the object's first access, across callers.
 */
package uz.hyperteo.local.ar.data

object SubscriptionManagerSingleton {
    val instance = SubscriptionManager()
}
