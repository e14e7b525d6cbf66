/*
 * Prints the last sale on the Bluetooth printer whose address is saved in AppPreferences, after
 * reading the shop name and address from the same preferences. The items are turned into receipt
 * lines and passed with the totals to ReceiptBuilder, and BluetoothPrinterManager sends the
 * result. The last-sale values are MutableState objects shared with the caller, so they must hold
 * the finished sale before this runs.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.utils.AppPreferences
import uz.hyperteo.local.ar.utils.BluetoothPrinterManager
import uz.hyperteo.local.ar.utils.ReceiptBuilder
import uz.hyperteo.local.ar.utils.ReceiptLine
import uz.hyperteo.local.ar.utils.formatQuantity

/** Prints a receipt for the last completed sale on the saved Bluetooth printer. */
internal class SalesPrintReceiptAction(
    private val context: Context,
    private val lastSaleItems: MutableState<List<CartItem>>,
    private val formatMoney: (Double, String) -> String,
    private val lastSaleAmount: MutableState<Double>,
    private val lastSaleCurrency: MutableState<String>,
    private val lastSaleIsDebt: MutableState<Boolean>,
    private val lastSaleCustomerName: MutableState<String>,
    private val lastSaleCustomerPhone: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val preferences = AppPreferences(context)
        // first() takes the flow's current value once, without keeping a collection open.
        val savedAddress = preferences.printerAddress.first()
        // A null or blank address ends the call early with a hint to pick a printer in settings.
        // Nothing is built or sent in that case.
        if (savedAddress.isNullOrBlank()) {
            Toast.makeText(context, "Sozlamalarda Bluetooth printer tanlang", Toast.LENGTH_LONG).show()
            return
        }
        val shopName = preferences.shopName.first()
        val shopAddress = preferences.shopAddress.first()

        // Two lines per item: the name, then "unit price x quantity = total"
        val receiptLines = lastSaleItems.value.flatMap { item ->
            val totalStr = formatMoney(item.totalPrice, item.currency)
            // For a unit price of 5000 and a quantity of 2, the second line reads "<money 5000> x
            // 2 = <money of totalPrice>". The total is taken from item.totalPrice and is not
            // multiplied here.
            listOf(
                ReceiptLine(item.productName),
                ReceiptLine("${formatMoney(item.unitPrice, item.currency)} x ${formatQuantity(item.quantity)} = $totalStr")
            )
        }

        val receipt = ReceiptBuilder.buildSaleReceipt(
            shopName = shopName,
            shopAddress = shopAddress,
            items = receiptLines,
            total = lastSaleAmount.value,
            currency = lastSaleCurrency.value,
            paymentType = if (lastSaleIsDebt.value) "Qarz / Bo'lib to'lash" else "Naqd / Karta",
            customerName = lastSaleCustomerName.value,
            customerPhone = lastSaleCustomerPhone.value
        )

        // print returns null on success or an error text otherwise. The next line shows that text,
        // or the success message when there is none.
        val error = BluetoothPrinterManager.print(context, savedAddress, receipt)
        Toast.makeText(context, error ?: "Chek chop etildi", Toast.LENGTH_LONG).show()
    }
}
