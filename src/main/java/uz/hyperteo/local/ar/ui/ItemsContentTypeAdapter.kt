/*
 * Maps a list position to the content type of the item at that index.
 */
package uz.hyperteo.local.ar.ui

class ItemsContentTypeAdapter<T>(
    private val contentType: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(position: Int): Any {
        return contentType.invoke(items[position])
    }
}
