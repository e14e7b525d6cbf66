/*
 * Gives a null key for every sale, so the list supplies no explicit keys.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.SaleEntity

object NewReturnDialogItemNoKey : (SaleEntity) -> Any? {
    override fun invoke(item: SaleEntity): Any? = null
}
