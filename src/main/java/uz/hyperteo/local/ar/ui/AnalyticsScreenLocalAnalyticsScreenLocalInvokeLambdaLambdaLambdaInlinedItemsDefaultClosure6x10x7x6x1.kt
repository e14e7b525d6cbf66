package uz.hyperteo.local.ar.ui

// Default content type for list items: none
object AnalyticsScreenLocalAnalyticsScreenLocalInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure6x10x7x6x1 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
