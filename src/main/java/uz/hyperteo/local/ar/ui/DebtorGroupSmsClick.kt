/*
 * Click handler that converts its debtor group to a DebtorEntity through asEntity and stores the
 * result as the SMS target.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState

import uz.hyperteo.local.ar.data.local.entity.DebtorEntity

internal class DebtorGroupSmsClick(private val group: DebtorGroupData, private val selectedDebtorForSms: MutableState<DebtorEntity?>) : () -> Unit {
    override fun invoke() {
        selectedDebtorForSms.value = group.asEntity()
    }
}
