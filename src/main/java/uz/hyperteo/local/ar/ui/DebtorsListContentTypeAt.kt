/*
 * Turns an item-based content-type function into an index-based one by passing items[index] to it.
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

class DebtorsListContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
