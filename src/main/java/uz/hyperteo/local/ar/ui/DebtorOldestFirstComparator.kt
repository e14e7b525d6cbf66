/*
 * Orders debtors by ascending localId using compareValues, so a debtor with id 3 sorts before id
 * 7.
 */
package uz.hyperteo.local.ar.ui

import java.util.Comparator

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

class DebtorOldestFirstComparator<T> : Comparator<DebtorEntity> {
    override fun compare(a: DebtorEntity, b: DebtorEntity): Int = compareValues(a.localId, b.localId)
}
