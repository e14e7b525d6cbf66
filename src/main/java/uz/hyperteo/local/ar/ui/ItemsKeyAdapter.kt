/*
 * Maps a list position to the key of the item at that index.
 */
package uz.hyperteo.local.ar.ui

class ItemsKeyAdapter<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(position: Int): Any {
        return key.invoke(items[position])
    }
}
