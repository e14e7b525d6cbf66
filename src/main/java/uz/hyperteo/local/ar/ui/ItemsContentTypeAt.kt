/*
 * Turns a per-item content-type function into an index-based one: index 2 yields
 * contentType(list[2]), and an out-of-range index throws.
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class ItemsContentTypeAt(private val contentType: (Any?) -> Any?, private val list: List<Any?>) :
    Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(list.get(index))
    }
}
