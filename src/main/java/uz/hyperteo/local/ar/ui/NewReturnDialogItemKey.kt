/*
 * Turns a per-sale key function into an index lookup. The index must be within items.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.SaleEntity

class NewReturnDialogItemKey(
    private val key: (SaleEntity) -> Any?,
    private val items: List<SaleEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
