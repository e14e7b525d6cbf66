package uz.hyperteo.local.ar.ui.components

/**
 * Gives every item a null content type, so all items share one type.
 */
object MarkdownRendererMarkdownRendererLambdaLambdaInlinedItemsDefaultClosure13x12x5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
