package uz.hyperteo.local.ar.ui

/**
 * Maps a list position to the caller's key for that item; keys should be unique so state follows
 * the item when the list reorders.
 */
class ProductTemplatesScreenVariantManagementDialogInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure3x13x7x6x2(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
