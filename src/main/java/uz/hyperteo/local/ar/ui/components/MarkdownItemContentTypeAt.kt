/*
 * Turns a per-item content-type function into an index-based one by reading items at that index.
 */
package uz.hyperteo.local.ar.ui.components

class MarkdownItemContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(integer: Int): Any? {
        return contentType(items[integer])
    }
}
