package uz.hyperteo.local.ar.ui

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, like any list access.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
