/*
 * Click handler that writes its debtor group into the shared history-sheet state each time it is
 * invoked.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState

internal class DebtorGroupHistoryClick(private val group: DebtorGroupData, private val showHistorySheet: MutableState<DebtorGroupData?>) : () -> Unit {
    override fun invoke() {
        showHistorySheet.value = group
    }
}
