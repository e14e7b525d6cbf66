/*
 * Maps a list index to a key by applying key to the item there.
 */
package uz.hyperteo.local.ar.ui

class VariantListRowKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
