/*
 * A function that ignores its argument and always returns null.
 */
package uz.hyperteo.local.ar.ui

object ItemsNullDefault : Function1<Any?, Any?> {
    override fun invoke(item: Any?) = null
}
