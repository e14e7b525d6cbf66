package uz.hyperteo.local.ar.ui

// Maps a lazy list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The index must be within items; each key should be unique.
     */
    override fun invoke(index: Int) = key(items[index])
}
