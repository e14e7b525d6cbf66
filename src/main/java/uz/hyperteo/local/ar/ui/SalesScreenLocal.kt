@file:OptIn(ExperimentalMaterial3Api::class)

package uz.hyperteo.local.ar.ui

import android.app.Activity
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.camera.BarcodeScannerDialog
import uz.hyperteo.local.ar.camera.BarcodeScannerDialogContinuous
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.convertCurrency
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions
import uz.hyperteo.local.ar.utils.formatQuantity
import uz.hyperteo.local.ar.utils.parseLocalNumber

/**
 * The SALES tab: today's summary, the product list, the cart and its payment sheet, the daily
 * results sheet and the receipt of the last sale. The register is closed outside the work hours
 * (when they are on) and after it is closed by hand.
 */
@Composable
fun SalesScreenLocal(viewModel: SalesViewModelLocal, numberFormat: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val products by viewModel.products.collectAsState(initial = emptyList())
    val allVariants = viewModel.allVariants.collectAsState(initial = emptyList())
    val activePromotions = viewModel.activePromotions.collectAsState(initial = emptyList())
    val allPromotionProducts = viewModel.allPromotionProducts.collectAsState(initial = emptyList())
    val cart = viewModel.cart.collectAsState()
    val storeInfo by viewModel.storeInfo.collectAsState(initial = null)
    val dailyAnalytics by viewModel.dailyAnalytics.collectAsState(initial = emptyList())
    val debtors by viewModel.debtors.collectAsState(initial = emptyList())
    // These apply only until the rate flows first emit; any total converted before then uses these
    // initial rates.
    val usdRate by viewModel.exchangeRateUsd.collectAsState(initial = 12600.0)
    val rubRate by viewModel.exchangeRateRub.collectAsState(initial = 140.0)
    val workHoursEnabled by viewModel.workHoursEnabled.collectAsState(initial = false)
    // Minutes since midnight: 540 is 09:00 and 1020 is 17:00. They are used until the stored hours
    // arrive.
    val workStartMinutes = viewModel.workStartMinutes.collectAsState(initial = 540)
    val workEndMinutes = viewModel.workEndMinutes.collectAsState(initial = 1020)

    val searchQuery = remember { mutableStateOf("") }
    val showBarcodeScanner = remember { mutableStateOf(false) }
    val showVariantBarcodeScanner = remember { mutableStateOf(false) }
    val selectedVariantForBarcode = remember { mutableStateOf<ProductVariantEntity?>(null) }
    val showPaymentDialog = remember { mutableStateOf(false) }
    val showCartSheet = remember { mutableStateOf(false) }
    val showDailyResultsSheet = remember { mutableStateOf(false) }
    val showCloseRegisterDialog = remember { mutableStateOf(false) }
    // Held with remember only, so a register closed by hand opens again once this screen leaves
    // the composition or the activity is recreated.
    val kassaManuallyClosed = remember { mutableStateOf(false) }
    val showSaleDoneDialog = remember { mutableStateOf(false) }
    val lastSaleItems = remember { mutableStateOf<List<CartItem>>(emptyList()) }
    val lastSaleAmount = remember { mutableStateOf(0.0) }
    val lastSaleCurrency = remember { mutableStateOf("UZS") }
    val lastSaleIsDebt = remember { mutableStateOf(false) }
    val lastSaleCustomerName = remember { mutableStateOf("") }
    val lastSaleCustomerPhone = remember { mutableStateOf("") }

    // With no store info loaded yet, prices and today's row are shown in UZS, and the cart always
    // uses this same currency.
    val baseCurrency = storeInfo?.currency ?: "UZS"
    val cartCurrency = baseCurrency
    val formatMoney: (Double, String) -> String = { amount, currency -> formatMoneyWithOptions(amount, currency, numberFormat) }
    val query = searchQuery.value.trim()
    // A blank or whitespace-only query shows every product. Names match case-insensitively,
    // barcodes match as a case-sensitive substring, and a product without a barcode never matches
    // by barcode.
    val displayedProducts = if (query.isEmpty()) products else products.filter {
        it.name.contains(query, ignoreCase = true) || it.barcode?.contains(query) == true
    }
    // Recreated when the currency or a rate changes. The cart is read inside derivedStateOf, so a
    // cart change updates the total without new keys. Each line is converted to the cart currency
    // before summing.
    val cartDiscountedTotal = remember(cartCurrency, usdRate, rubRate) {
        derivedStateOf { cart.value.sumOf { convertCurrency(it.discountedTotalPrice, it.currency, cartCurrency, usdRate, rubRate) } }
    }

    // Today's row of the daily analytics, blank before the first sale of the day
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Matched by the exact millis of local midnight, so analytics rows must carry that same
    // start-of-day value. With no row yet, the new entity's default totals are shown.
    val todaySales = dailyAnalytics.firstOrNull { it.date == today.timeInMillis }
        ?: DailyAnalyticsEntity(date = today.timeInMillis, currency = baseCurrency)
    // Calendar arithmetic rather than minus 24 hours, so month ends and daylight-saving days still
    // land on yesterday's midnight.
    val yesterdayStart = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
    val yesterdayAmount = dailyAnalytics.firstOrNull { it.date == yesterdayStart }?.totalSales ?: 0.0
    // Example: 200 000 yesterday and 250 000 today give +25.0, and 0 today gives -100.0. With no
    // sales yesterday the result is 0.0 instead of a division by zero.
    val vsYesterdayPercent = if (yesterdayAmount > 0) (todaySales.totalSales - yesterdayAmount) / yesterdayAmount * 100 else 0.0

    // Minutes since midnight in the device's time zone, e.g. 13:45 gives 825.
    val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
    val start = workStartMinutes.value
    val end = workEndMinutes.value
    // Work hours off means always open. A same-day window 540..1020 is open from 09:00 up to, not
    // including, 17:00. An overnight window 1320..360 is open from 22:00 until 06:00. Equal start
    // and end give an empty range, so the register is then closed all day.
    val inWorkHours = !workHoursEnabled || if (start <= end) now in start until end else now >= start || now < end
    // The clock is read only on recomposition, so the open state changes at a boundary when this
    // screen next recomposes, not on its own.
    val isKassaOpen = inWorkHours && !kassaManuallyClosed.value

    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.sales)) },
                actions = { SalesDailyResultsButton(showDailyResultsSheet)(this) }
            )
        }
    ) { paddingValues ->
        SalesScreenLocalContent(
            isKassaOpen = isKassaOpen,
            displayedProducts = displayedProducts,
            allVariants = allVariants,
            activePromotions = activePromotions,
            allPromotionProducts = allPromotionProducts,
            cart = cart,
            viewModel = viewModel,
            formatMoney = formatMoney,
            todayAmount = todaySales.totalSales,
            todaySales = todaySales,
            baseCurrency = baseCurrency,
            vsYesterdayPercent = vsYesterdayPercent,
            todayTransactions = todaySales.totalTransactions,
            todayDebtAmount = todaySales.debtSales,
            searchQuery = searchQuery,
            showBarcodeScanner = showBarcodeScanner,
            showPaymentDialog = showPaymentDialog,
            selectedVariantForBarcode = selectedVariantForBarcode,
            showVariantBarcodeScanner = showVariantBarcodeScanner,
            showCartSheet = showCartSheet,
            cartCurrency = cartCurrency,
            cartDiscountedTotal = cartDiscountedTotal,
            workStartMinutes = workStartMinutes,
            workEndMinutes = workEndMinutes,
            kassaManuallyClosed = kassaManuallyClosed,
            showDailyResultsSheet = showDailyResultsSheet
        )(paddingValues)
    }

    // A scanned code that a product has puts one more of it in the cart; any other text (a product
    // QR's name, an unknown code) goes into the search, as if typed
    if (showBarcodeScanner.value) {
        BarcodeScannerDialogContinuous(onBarcodeScanned = { code ->
            viewModel.findProductIdByAnyBarcode(code) { id ->
                val product = products.firstOrNull { it.id == id }
                // Looked up in the full product list, not the filtered one, so a search never
                // hides a scanned product. The quantity set is the first cart line of this product
                // plus one: 2.0 becomes 3.0, or 1.0 when it is not in the cart. No variant is
                // passed.
                if (product == null) searchQuery.value = code else SalesAddToCartAction(
                    product, viewModel, allVariants.value.filter { it.productId == product.id }, allPromotionProducts, activePromotions
                )((cart.value.find { it.productId == product.id }?.quantity ?: 0.0) + 1, null, product.salePrice, "yaxshi", false)
            }
        }, onDismiss = { showBarcodeScanner.value = false })
    }
    // Shown only while a variant is chosen and the flag is set. Dismissing clears both, so neither
    // is left over for the next open. The scanned code replaces the variant's barcode through a
    // copy.
    selectedVariantForBarcode.value?.takeIf { showVariantBarcodeScanner.value }?.let { variant ->
        BarcodeScannerDialog(
            onBarcodeScanned = { viewModel.updateVariant(variant.copy(barcode = it)) },
            onDismiss = { showVariantBarcodeScanner.value = false; selectedVariantForBarcode.value = null },
            title = stringResource(R.string.scan_variant_barcode_title)
        )
    }

    if (showCartSheet.value) {
        ModalBottomSheet(onDismissRequest = { showCartSheet.value = false }) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(stringResource(R.string.cart_contents), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                cart.value.forEach { item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${item.productName} \u00D7 ${item.quantity.formatQuantity()} ${item.unit}", modifier = Modifier.weight(1f))
                        Text(formatMoney(item.discountedTotalPrice, item.currency), fontWeight = FontWeight.Bold)
                        IconButton(onClick = { viewModel.removeFromCart(item.productId, item.variantName) }) {
                            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.remove_from_cart_desc))
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { viewModel.clearCart(); showCartSheet.value = false }, modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.clear_all))
                    }
                    // The cart sheet closes before the payment dialog opens, so the two sheets
                    // never stack. Paying needs at least one line.
                    Button(
                        onClick = { showCartSheet.value = false; showPaymentDialog.value = true },
                        enabled = cart.value.isNotEmpty(),
                        modifier = Modifier.weight(1f)
                    ) { Text(stringResource(R.string.pay)) }
                }
            }
        }
    }

    // Needs both the flag and a non-empty cart; an empty cart hides the dialog without touching
    // the flag.
    if (showPaymentDialog.value && cart.value.isNotEmpty()) {
        CartPaymentDialog(
            cart = cart.value,
            cartCurrency = cartCurrency,
            usdRate = usdRate,
            rubRate = rubRate,
            debtors = debtors,
            baseCurrency = baseCurrency,
            onDismiss = { showPaymentDialog.value = false },
            onConfirm = { paymentType, customerName, customerPhone, dueDate, months, downPayment, manualDiscount ->
                val sold = cart.value
                val isDebt = paymentType == "debt" || paymentType == "installment"
                viewModel.sellCart(
                    sold, paymentType, customerName, customerPhone, dueDate, months ?: 0, downPayment ?: 0.0,
                    manualDiscount ?: 0.0, dialogCurrency = cartCurrency
                )
                // Debt and installment sales are owed in full, as the payment sheet shows them
                lastSaleAmount.value = if (isDebt) {
                    // Both branches read the cart as it was at confirm time, before clearCart
                    // below. A paid sale of 100 000 with a 5 000 manual discount shows 95 000,
                    // while a debt shows the undiscounted line totals.
                    sold.sumOf { convertCurrency(it.totalPrice, it.currency, cartCurrency, usdRate, rubRate) }
                } else cartDiscountedTotal.value - (manualDiscount ?: 0.0)
                lastSaleItems.value = sold
                lastSaleCurrency.value = cartCurrency
                lastSaleIsDebt.value = isDebt
                lastSaleCustomerName.value = customerName ?: ""
                lastSaleCustomerPhone.value = customerPhone ?: ""
                viewModel.clearCart()
                showPaymentDialog.value = false
                showSaleDoneDialog.value = true
            }
        )
    }

    // Printing leaves this dialog open, so the same receipt can be printed again. The print action
    // is given the state holders, not their values.
    if (showSaleDoneDialog.value) {
        AlertDialog(
            onDismissRequest = { showSaleDoneDialog.value = false },
            title = { Text(stringResource(R.string.sale_successful)) },
            text = { Text(formatMoney(lastSaleAmount.value, lastSaleCurrency.value)) },
            confirmButton = {
                TextButton(onClick = {
                    // On the main thread, where its toasts are shown once the printer answers
                    scope.launch(
                        Dispatchers.Main,
                        block = SalesPrintReceiptAction(
                            context, lastSaleItems, formatMoney, lastSaleAmount, lastSaleCurrency,
                            lastSaleIsDebt, lastSaleCustomerName, lastSaleCustomerPhone
                        )
                    )
                }) { Text(stringResource(R.string.print)) }
            },
            dismissButton = { TextButton(onClick = { showSaleDoneDialog.value = false }) { Text(stringResource(R.string.close)) } }
        )
    }

    if (showDailyResultsSheet.value) {
        ModalBottomSheet(onDismissRequest = { showDailyResultsSheet.value = false }) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(stringResource(R.string.daily_results_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Card(modifier = Modifier.fillMaxWidth()) {
                    with(
                        DailyResultsContent(
                            formatMoney, todaySales.totalSales, baseCurrency, todaySales.totalProfit,
                            todaySales.totalTransactions, todaySales.totalProductsSold, todaySales.debtSales
                        )
                    ) { invoke() }
                }
                // Hidden once the register is closed by hand, so it cannot be closed twice.
                if (!kassaManuallyClosed.value) {
                    OutlinedButton(onClick = { showCloseRegisterDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.close_cash_register))
                    }
                }
            }
        }
    }

    // Confirming closes both this dialog and the daily results sheet under it.
    if (showCloseRegisterDialog.value) {
        AlertDialog(
            onDismissRequest = { showCloseRegisterDialog.value = false },
            title = { Text(stringResource(R.string.close_register_confirm_title)) },
            text = { Text(stringResource(R.string.close_register_confirm_msg)) },
            confirmButton = {
                TextButton(onClick = {
                    kassaManuallyClosed.value = true
                    showCloseRegisterDialog.value = false
                    showDailyResultsSheet.value = false
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = { TextButton(onClick = { showCloseRegisterDialog.value = false }) { Text(stringResource(android.R.string.cancel)) } }
        )
    }
}

/**
 * The payment sheet over the cart: payment type, discount, customer and due date; a debt or an
 * installment needs the customer's name. Amounts are shown in [cartCurrency].
 */
@Composable
private fun CartPaymentDialog(
    cart: List<CartItem>,
    cartCurrency: String,
    usdRate: Double,
    rubRate: Double,
    debtors: List<DebtorEntity>,
    baseCurrency: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String?, String?, Long?, Int?, Double?, Double?) -> Unit
) {
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Every opening starts on cash with no discount, customer or due date, since this state lives
    // only while the dialog is composed.
    val paymentType = remember { mutableStateOf("cash") }
    val expanded = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }
    val customerName = remember { mutableStateOf("") }
    val customerPhone = remember { mutableStateOf("") }
    val showDebtorsModal = remember { mutableStateOf(false) }
    val dueDate = remember { mutableStateOf<Long?>(null) }
    val showDatePicker = remember { mutableStateOf(false) }
    val installmentMonthsStr = remember { mutableStateOf("") }
    val downPaymentStr = remember { mutableStateOf("") }
    val discountMode = remember { mutableStateOf("sum") }
    val discountInput = remember { mutableStateOf("") }
    // The first of each pair is the key passed to onConfirm. The checks below and the caller test
    // "debt" and "installment" by these exact strings.
    val paymentTypes = listOf(
        "cash" to stringResource(R.string.cash),
        "card" to stringResource(R.string.card),
        "debt" to stringResource(R.string.debt),
        "installment" to stringResource(R.string.installment)
    )

    val isDebt = paymentType.value == "debt"
    val isInstallment = paymentType.value == "installment"
    // Both sums convert each line to the cart currency first. cartTotal is after the per-line
    // discounts, and cartDiscountTotal is those discounts alone.
    val cartTotal = cart.sumOf { convertCurrency(it.discountedTotalPrice, it.currency, cartCurrency, usdRate, rubRate) }
    val cartDiscountTotal = cart.sumOf { convertCurrency(it.discount, it.currency, cartCurrency, usdRate, rubRate) }
    // The manual discount is for paid sales only; a percent is taken of the cart total
    val typedDiscount = parseLocalNumber(discountInput.value) ?: 0.0
    // Debt and installment sales take no manual discount, whatever is typed. Otherwise, on a 200
    // 000 cart: 10 in percent mode gives 20 000, 300 000 in sum mode is capped at 200 000, a
    // negative value becomes 0, and text that does not parse counts as 0.
    val manualDiscount = if (isDebt || isInstallment) 0.0 else {
        (if (discountMode.value == "percent") cartTotal * typedDiscount / 100.0 else typedDiscount).coerceIn(0.0, cartTotal)
    }
    // Cash and card need no customer; a name of only spaces does not count.
    val isDebtValid = !(isDebt || isInstallment) || customerName.value.isNotBlank()

    // A contact picked from the phone book gives the phone, and the name when none is typed yet
    val contactPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        // A cancelled pick, or a result without a contact uri, changes nothing.
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            // Read by position below: 0 is the number and 1 the display name, so change both
            // together.
            val columns = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            // A null cursor skips the update; use closes the cursor afterwards.
            context.contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The phone is always replaced, with an empty string when the contact has
                    // none, but an already typed name is kept.
                    customerPhone.value = cursor.getString(0) ?: ""
                    if (customerName.value.isBlank()) customerName.value = cursor.getString(1) ?: ""
                }
            }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        with(
            CartPaymentSheetContent(
                isDebt, isInstallment, cart, cartDiscountTotal, manualDiscount, cartCurrency, usdRate, rubRate,
                discountMode, discountInput, cartTotal, expanded, isProcessing, paymentTypes, paymentType,
                customerName, showDebtorsModal, customerPhone, contactPickerLauncher, dueDate, showDatePicker,
                installmentMonthsStr, downPaymentStr, onDismiss, isDebtValid, scope, sheetState, onConfirm
            )
        ) { Content() }
    }

    if (showDebtorsModal.value) {
        AlertDialog(
            onDismissRequest = { showDebtorsModal.value = false },
            title = { Text(stringResource(R.string.select_debtor)) },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(debtors.size) { index ->
                        with(CartDebtorItem(debtors, customerName, customerPhone, showDebtorsModal, baseCurrency)) { invoke(index) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showDebtorsModal.value = false }) { Text(stringResource(R.string.close)) } }
        )
    }
}

/** Today's takings against yesterday's, with the day's sale count, profit and debt. */
@Composable
internal fun TodaySummary(
    formatMoney: (Double, String) -> String,
    todayAmount: Double,
    todaySales: DailyAnalyticsEntity,
    baseCurrency: String,
    vsYesterdayPercent: Double,
    todayTransactions: Int,
    todayDebtAmount: Double
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.today_sales_title), style = MaterialTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                formatMoney(todayAmount, baseCurrency),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            // Example: 25.0 shows "+25.0%", -12.34 shows "-12.3%", and zero shows "+0.0%" in the
            // primary colour. format uses the default locale, so the decimal mark may be a comma.
            Text(
                "%+.1f%%".format(vsYesterdayPercent),
                color = if (vsYesterdayPercent >= 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            "${stringResource(R.string.total_transactions)}: $todayTransactions  •  " +
                "${stringResource(R.string.profit)}: ${formatMoney(todaySales.totalProfit, baseCurrency)}  •  " +
                "${stringResource(R.string.debt)}: ${formatMoney(todayDebtAmount, baseCurrency)}",
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/** Minutes since midnight as "HH:mm": 540 gives "09:00". */
internal fun formatWorkMinutes(minutes: Int): String = "%02d:%02d".format(minutes / 60, minutes % 60)
