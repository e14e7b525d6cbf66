/*
 * Turns an item-based key function into an index-based one by applying it to items[index].
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

class DebtorsListKeyAt(private val key: (Any?) -> Any, private val items: List<*>) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
