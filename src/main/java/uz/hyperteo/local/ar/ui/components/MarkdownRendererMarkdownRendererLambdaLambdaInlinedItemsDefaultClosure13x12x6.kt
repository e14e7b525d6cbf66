package uz.hyperteo.local.ar.ui.components

/**
 * Maps a list index to the key of that item. The lazy list expects these keys to be unique.
 */
class MarkdownRendererMarkdownRendererLambdaLambdaInlinedItemsDefaultClosure13x12x6<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(integer: Int): Any {
        return key(items[integer])
    }
}
