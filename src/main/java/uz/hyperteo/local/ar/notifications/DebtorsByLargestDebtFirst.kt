/*
 * Sorts debtors descending by remainingDebt, because the arguments to compareTo are swapped.
 */
package uz.hyperteo.local.ar.notifications

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

class DebtorsByLargestDebtFirst : Comparator<DebtorEntity> {
    override fun compare(p1: DebtorEntity, p2: DebtorEntity) = p2.remainingDebt.compareTo(p1.remainingDebt)
}
