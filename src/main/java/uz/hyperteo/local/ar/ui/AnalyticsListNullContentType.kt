package uz.hyperteo.local.ar.ui

// Default content type for list items: none
object AnalyticsListNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        // Because the return type is Nothing?, this can never return anything but null.
        return null
    }
}
