/*
 * A key function that returns null for any item; the shared INSTANCE saves allocating a new one
 * for each use.
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class ItemsNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ItemsNullKey()
    }
}
