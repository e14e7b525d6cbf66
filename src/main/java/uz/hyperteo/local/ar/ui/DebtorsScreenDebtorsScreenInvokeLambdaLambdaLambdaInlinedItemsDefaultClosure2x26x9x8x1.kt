package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

object DebtorsScreenDebtorsScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x26x9x8x1 : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no content type is assigned.
     */
    override fun invoke(item: Any?): Nothing? = null
}
