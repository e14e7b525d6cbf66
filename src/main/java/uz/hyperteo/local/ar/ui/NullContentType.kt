package uz.hyperteo.local.ar.ui

// Default content type for lazy list items: always null.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, so compositions are interchangeable.
     */
    override fun invoke(item: Any?) = null
}
