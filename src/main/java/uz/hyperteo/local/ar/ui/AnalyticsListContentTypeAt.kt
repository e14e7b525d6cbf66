package uz.hyperteo.local.ar.ui

// Maps an item index to the content type of the item at that index
class AnalyticsListContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Like the key lookup, i must be a valid index into items. A null result means no specific
     * content type.
     */
    override fun invoke(i: Int): Any? {
        // The content type is worked out from the item itself, not from the index.
        return contentType(items[i])
    }
}
