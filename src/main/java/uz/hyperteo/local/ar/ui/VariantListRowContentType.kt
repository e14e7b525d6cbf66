/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package uz.hyperteo.local.ar.ui

class VariantListRowContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
