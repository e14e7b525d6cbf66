/*
 * Runs the confirm step of the payment sheet as a suspend function. It shows the processing flag
 * for half a second, hides the sheet, then reads the sheet's field states and passes them to
 * onConfirm. An empty name or phone is sent as null. Installment months and down payment are sent
 * only when isInstallment is true, and a discount of zero or less is sent as null.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import uz.hyperteo.local.ar.utils.parseLocalNumber

/** Shows the processing state briefly, hides the sheet and passes the entered payment data on. */
@OptIn(ExperimentalMaterial3Api::class)
internal class PaymentSheetConfirmAction(
    private val sheetState: SheetState,
    private val onConfirm: (paymentType: String, customerName: String?, customerPhone: String?, dueDate: Long?, installmentMonths: Int?, downPayment: Double?, manualDiscount: Double?) -> Unit,
    private val isInstallment: Boolean,
    private val manualDiscount: Double,
    private val isProcessingState: MutableState<Boolean>,
    private val paymentTypeState: MutableState<String>,
    private val customerNameState: MutableState<String>,
    private val customerPhoneState: MutableState<String>,
    private val dueDateState: MutableState<Long?>,
    private val installmentMonthsState: MutableState<String>,
    private val downPaymentState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isProcessingState.value = true
        delay(500)
        isProcessingState.value = false
        // hide suspends until the sheet's hide animation ends, so onConfirm runs only after the
        // sheet is gone.
        sheetState.hide()
        // Months use toIntOrNull, so "12" gives 12 while "" or "12a" gives null. The down payment
        // text goes through parseLocalNumber.
        onConfirm(
            paymentTypeState.value,
            customerNameState.value.ifEmpty { null },
            customerPhoneState.value.ifEmpty { null },
            dueDateState.value,
            if (isInstallment) installmentMonthsState.value.toIntOrNull() else null,
            if (isInstallment) parseLocalNumber(downPaymentState.value) else null,
            if (manualDiscount > 0.0) manualDiscount else null,
        )
    }
}
