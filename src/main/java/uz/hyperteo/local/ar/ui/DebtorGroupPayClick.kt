/*
 * Click handler that stores its group as the selected group and then raises the pay-dialog flag,
 * so both are set by the time the dialog reads them.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState

internal class DebtorGroupPayClick(private val group: DebtorGroupData, private val selectedGroup: MutableState<DebtorGroupData?>, private val showPayDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        selectedGroup.value = group
        showPayDialog.value = true
    }
}
