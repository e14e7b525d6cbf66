package uz.hyperteo.local.ar.ui

// Maps an item index to the key of the item at that index
class AnalyticsListKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws if i is outside the items list, so i must come from the same list the callback was
     * built with.
     */
    override fun invoke(i: Int): Any {
        // The key comes from the item, not from its position i.
        return key(items[i])
    }
}
