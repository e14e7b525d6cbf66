/*
 * Turns a per-sale content-type function into the per-index form by looking up items[index] first.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.SaleEntity

class NewReturnDialogItemContentType(
    private val contentType: (SaleEntity) -> Any?,
    private val items: List<SaleEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
