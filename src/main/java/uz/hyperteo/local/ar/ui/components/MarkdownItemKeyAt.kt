/*
 * Maps a list index to the key of the item at that index.
 */
package uz.hyperteo.local.ar.ui.components

class MarkdownItemKeyAt<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(integer: Int): Any {
        return key(items[integer])
    }
}
