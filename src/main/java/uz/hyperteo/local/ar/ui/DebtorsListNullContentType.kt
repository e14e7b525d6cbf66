/*
 * Content-type function that returns null for every item, so all items share one type.
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

object DebtorsListNullContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
