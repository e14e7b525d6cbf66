package uz.hyperteo.local.ar.ui

// Default content type used by items(): no content type for any item.
object VariantListNoContentType : (Any?) -> Any? {
    /**
     * Always returns null, so every item shares one content type and any item can reuse any
     * other's layout.
     */
    override fun invoke(item: Any?): Nothing? = null
}
