package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

class DebtorsScreenDebtorsScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x26x9x8x3(private val contentType: (Any?) -> Any?, private val items: List<*>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Maps a list position to the item's content type; an index outside items throws.
        return contentType(items[index])
    }
}
