/*
 * Click handler that writes its debtor group into the shared details state each time it is
 * invoked.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState

internal class DebtorGroupDetailsClick(private val group: DebtorGroupData, private val showGroupDetails: MutableState<DebtorGroupData?>) : () -> Unit {
    override fun invoke() {
        showGroupDetails.value = group
    }
}
