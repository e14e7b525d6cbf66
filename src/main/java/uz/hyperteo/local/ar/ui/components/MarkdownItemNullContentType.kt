/*
 * Content-type function that returns null for every item it is given.
 */
package uz.hyperteo.local.ar.ui.components

object MarkdownItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
