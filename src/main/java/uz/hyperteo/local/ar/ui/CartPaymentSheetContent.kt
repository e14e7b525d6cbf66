/*
 * Builds the Compose body of a payment bottom sheet: a cart summary card, a payment-type dropdown,
 * customer, due-date and installment fields shown only for debt or installment sales, and cancel
 * and confirm buttons. The top-level class takes the caller's MutableState holders and hands them
 * to small classes that each expose a Content composable, so every edit writes straight into state
 * the caller owns. One shared isProcessing flag is read by every control, so input freezes while a
 * confirmation runs. The due date moves from a trailing icon to a dialog, whose OK button stores
 * the last second of the picked day. The private suspend function sets isProcessing, hides the
 * sheet and then passes the parsed fields to its callback.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package uz.hyperteo.local.ar.ui

import android.content.Intent
import android.provider.ContactsContract
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Contacts
import androidx.compose.material.icons.rounded.People
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uz.hyperteo.local.ar.cart.CartItem

/** Content of the payment bottom sheet: summary, payment type, customer details and actions. */
internal class CartPaymentSheetContent(
    private val isDebt: Boolean,
    private val isInstallment: Boolean,
    private val cart: List<CartItem>,
    private val cartDiscountTotal: Double,
    private val manualDiscount: Double,
    private val cartCurrency: String,
    private val usdRate: Double,
    private val rubRate: Double,
    private val discountMode: MutableState<String>,
    private val discountInput: MutableState<String>,
    private val cartTotal: Double,
    private val expanded: MutableState<Boolean>,
    private val isProcessing: MutableState<Boolean>,
    private val paymentTypes: List<Pair<String, String>>,
    private val paymentType: MutableState<String>,
    private val customerName: MutableState<String>,
    private val showDebtorsModal: MutableState<Boolean>,
    private val customerPhone: MutableState<String>,
    private val contactPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val dueDate: MutableState<Long?>,
    private val showDatePicker: MutableState<Boolean>,
    private val installmentMonthsStr: MutableState<String>,
    private val downPaymentStr: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val isDebtValid: Boolean,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onConfirm: (String, String?, String?, Long?, Int?, Double?, Double?) -> Unit
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called with a ColumnScope receiver.
     * Each child class is used the same way: it is built with the values it needs and its Content
     * is called through with(...) or directly.
     */
    @Composable
    fun ColumnScope.Content() {
        // The extra bottom padding is added after the general 16dp padding, so the bottom inset
        // comes to 48dp while the other sides stay at 16dp.
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "To'lov Tafsilotlari",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // CartSummaryContent gets the Card's ColumnScope as receiver. It forwards discountMode
            // and discountInput as state holders rather than values, so the summary can edit the
            // discount the caller keeps.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                with(
                    CartSummaryContent(
                        cart, isDebt, isInstallment, cartDiscountTotal, manualDiscount, cartCurrency,
                        usdRate, rubRate, discountMode, discountInput, cartTotal
                    )
                ) { Content() }
            }
            // While isProcessing is true the menu is shown closed even if expanded is still true,
            // and toggle requests are ignored. Once processing ends, a stale true in expanded
            // would open the menu again.
            ExposedDropdownMenuBox(
                expanded = expanded.value && !isProcessing.value,
                onExpandedChange = {
                    if (!isProcessing.value) {
                        expanded.value = !expanded.value
                    }
                }
            ) {
                // The menu gets the same expanded holder as the box, so choosing an item or
                // dismissing the menu closes it through shared state.
                with(PaymentTypeMenuContent(paymentTypes, paymentType, isProcessing, expanded)) { Content() }
            }
            // Customer name, phone, due date and the installment fields only exist for debt or
            // installment sales. For other payment types these states keep whatever they last
            // held, because nothing here clears them.
            if (isDebt || isInstallment) {
                OutlinedTextField(
                    value = customerName.value,
                    onValueChange = {
                        if (!isProcessing.value) {
                            // The enabled flag already blocks typing. This check also drops any
                            // change that still arrives after processing has begun.
                            customerName.value = it
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isProcessing.value,
                    label = { Text("Mijoz ismi") },
                    trailingIcon = { CustomerNameTrailing(isProcessing, showDebtorsModal).Content() },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                OutlinedTextField(
                    value = customerPhone.value,
                    onValueChange = {
                        if (!isProcessing.value) {
                            customerPhone.value = it
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isProcessing.value,
                    label = { Text("Telefon raqami") },
                    trailingIcon = { PhoneTrailing(contactPickerLauncher, isProcessing).Content() },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                // dueDate holds 23:59:59 of the chosen day in device-local time. It is formatted
                // with the default zone, so the text shows that same day, for example 07/03/2025
                // style as dd/MM/yyyy.
                val dueDateText = if (dueDate.value != null) {
                    // The !! is sound here because the branch has just checked that dueDate.value
                    // is not null, and it is read again within the same composition.
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(dueDate.value!!))
                } else {
                    ""
                }
                // Read-only: the date is chosen through the picker dialog
                OutlinedTextField(
                    value = dueDateText,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isProcessing.value,
                    readOnly = true,
                    label = { Text("To'lov muddati") },
                    trailingIcon = { DueDateTrailing(isProcessing, showDatePicker).Content() },
                    shape = RoundedCornerShape(12.dp)
                )
                // The picker state is remembered inside this branch, so it is created each time
                // the dialog opens and thrown away when it closes. Reopening therefore seeds the
                // picker from the current dueDate again.
                if (showDatePicker.value) {
                    // Defaults to one week ahead when no due date is set yet
                    val datePickerState = rememberDatePickerState(
                        initialSelectedDateMillis = dueDate.value ?: (System.currentTimeMillis() + 604800000L)
                    )
                    // Tapping outside the dialog or pressing back only hides it and leaves dueDate
                    // unchanged. Only DatePickerConfirm writes a new value.
                    DatePickerDialog(
                        onDismissRequest = { showDatePicker.value = false },
                        confirmButton = { DatePickerConfirm(datePickerState, dueDate, showDatePicker).Content() },
                        dismissButton = { DatePickerDismiss(showDatePicker).Content() }
                    ) {
                        with(DatePickerBody(datePickerState)) { Content() }
                    }
                }
                // Installment months and down payment are kept as raw strings. They are parsed
                // only when confirmed, so partial input such as "" or "1." can sit in the field
                // without error.
                if (isInstallment) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Both fields use weight(1f), so they split the row's width equally, minus
                        // the 8dp gap.
                        OutlinedTextField(
                            value = installmentMonthsStr.value,
                            onValueChange = {
                                if (!isProcessing.value) {
                                    installmentMonthsStr.value = it
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !isProcessing.value,
                            label = { Text("Oylar soni") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp)
                        )
                        OutlinedTextField(
                            value = downPaymentStr.value,
                            onValueChange = {
                                if (!isProcessing.value) {
                                    downPaymentStr.value = it
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !isProcessing.value,
                            label = { Text("Boshlang'ich to'lov") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp)
                        )
                    }
                }
            }
            // Cancel and confirm each take half of the row's width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // onDismiss is the caller's lambda, called directly. Cancel is disabled while
                // processing, so the sheet cannot be dismissed this way during a confirmation.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    enabled = !isProcessing.value
                ) {
                    Text("Bekor qilish")
                }
                // The onClick check repeats the enabled condition, so a second tap that lands
                // before recomposition disables the button does not launch a second confirmation.
                Button(
                    onClick = {
                        if (isDebtValid && !isProcessing.value) {
                            // PaymentSheetConfirmAction is passed as launch's block, so it must be
                            // a suspend CoroutineScope.() -> Unit. It receives the state holders
                            // themselves, so it reads their values when it runs, not when the
                            // button is tapped.
                            scope.launch(
                                block = PaymentSheetConfirmAction(
                                    sheetState,
                                    onConfirm,
                                    isInstallment,
                                    manualDiscount,
                                    isProcessing,
                                    paymentType,
                                    customerName,
                                    customerPhone,
                                    dueDate,
                                    installmentMonthsStr,
                                    downPaymentStr
                                )
                            )
                        }
                    },
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = isDebtValid && !isProcessing.value,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The label shows either a spinner or the total, depending on isProcessing at
                    // the time of composition.
                    with(ConfirmButtonLabel(isProcessing, cartTotal, manualDiscount, cartCurrency)) { Content() }
                }
            }
        }
    }
}

/** Renders the cart summary inside the payment sheet. */
internal class CartSummaryContent(
    private val cart: List<CartItem>,
    private val isDebt: Boolean,
    private val isInstallment: Boolean,
    private val cartDiscountTotal: Double,
    private val manualDiscount: Double,
    private val cartCurrency: String,
    private val usdRate: Double,
    private val rubRate: Double,
    private val discountMode: MutableState<String>,
    private val discountInput: MutableState<String>,
    private val cartTotal: Double
) {
    /**
     * Content acts only as an adapter: all summary rendering comes from PaymentSheetCartSummary.
     */
    @Composable
    fun ColumnScope.Content() {
        // PaymentSheetCartSummary(...) returns a value that is then invoked with this ColumnScope.
        // The constructor arguments are passed straight through to that call.
        PaymentSheetCartSummary(
            cart = cart,
            isDebt = isDebt,
            isInstallment = isInstallment,
            cartDiscountTotal = cartDiscountTotal,
            manualDiscount = manualDiscount,
            cartCurrency = cartCurrency,
            usdRate = usdRate,
            rubRate = rubRate,
            discountMode = discountMode,
            discountInput = discountInput,
            cartTotal = cartTotal
        )(this)
    }
}

/** Payment-type dropdown: the anchor field and its menu items. */
internal class PaymentTypeMenuContent(
    private val paymentTypes: List<Pair<String, String>>,
    private val paymentType: MutableState<String>,
    private val isProcessing: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>
) {
    /**
     * The ExposedDropdownMenuBoxScope receiver is needed for menuAnchor() and ExposedDropdownMenu,
     * which only exist in that scope.
     */
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // Each pair is a stored key (first) and a display label (second). The field shows the
        // label of the first pair whose key matches, or the raw key when none match. For example,
        // paymentType "cash" with pairs [("cash","Naqd")] shows "Naqd".
        OutlinedTextField(
            value = paymentTypes.firstOrNull { it.first == paymentType.value }?.second ?: paymentType.value,
            onValueChange = {},
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            enabled = !isProcessing.value,
            readOnly = true,
            label = { Text("To'lov turi") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            shape = RoundedCornerShape(12.dp)
        )
        // This reads expanded directly, not the box's processing-gated value. Its items are still
        // disabled while processing.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // Items appear in list order. If two pairs share a key, both radio buttons show as
            // selected.
            for (item in paymentTypes) {
                // Choosing an item stores its key, not its label, and closes the menu in the same
                // click.
                DropdownMenuItem(
                    text = { Text(item.second) },
                    onClick = {
                        paymentType.value = item.first
                        expanded.value = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                    leadingIcon = {
                        RadioButton(selected = (paymentType.value == item.first), onClick = null, enabled = !isProcessing.value)
                    },
                    enabled = !isProcessing.value
                )
            }
        }
    }
}

/** Trailing icon for the customer name field — debtors picker button. */
internal class CustomerNameTrailing(
    private val isProcessing: MutableState<Boolean>,
    private val showDebtorsModal: MutableState<Boolean>
) {
    /**
     * This only sets showDebtorsModal. The dialog it opens is drawn and handled by whoever owns
     * that state.
     */
    @Composable
    fun Content() {
        IconButton(
            onClick = { showDebtorsModal.value = true },
            enabled = !isProcessing.value
        ) {
            // The disabled tint uses alpha 0.38 on onSurfaceVariant, Material's disabled-content
            // alpha, so the icon looks as dimmed as the disabled field around it.
            Icon(Icons.Rounded.People, contentDescription = "Qarzdorlar ro'yxati",
                 tint = if (!isProcessing.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f))
        }
    }
}

/** Trailing icon for the phone field — contact picker button. */
internal class PhoneTrailing(
    private val contactPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val isProcessing: MutableState<Boolean>
) {
    /**
     * The picked contact comes back through the caller's launcher callback. This class only starts
     * the pick.
     */
    @Composable
    fun Content() {
        // ACTION_PICK on the phone-data URI asks the system contacts UI to pick a single
        // phone-number entry, not a whole contact.
        IconButton(
            onClick = { contactPickerLauncher.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) },
            enabled = !isProcessing.value
        ) {
            Icon(Icons.Rounded.Contacts, contentDescription = "Kontaktdan tanlash",
                 tint = if (!isProcessing.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f))
        }
    }
}

/** Trailing icon for the due-date field — date picker button. */
internal class DueDateTrailing(
    private val isProcessing: MutableState<Boolean>,
    private val showDatePicker: MutableState<Boolean>
) {
    /**
     * Tapping the icon only raises showDatePicker. CartPaymentSheetContent reacts by composing the
     * dialog.
     */
    @Composable
    fun Content() {
        IconButton(
            onClick = { showDatePicker.value = true },
            enabled = !isProcessing.value
        ) {
            Icon(Icons.Rounded.CalendarMonth, contentDescription = "Sana tanlash",
                 tint = if (!isProcessing.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f))
        }
    }
}

/** Body of the date-picker dialog. */
internal class DatePickerBody(
    private val datePickerState: DatePickerState
) {
    /**
     * DatePickerDialog's content slot is a ColumnScope lambda, which is why this Content is a
     * ColumnScope extension.
     */
    @Composable
    fun ColumnScope.Content() {
        DatePicker(state = datePickerState)
    }
}

/** Confirm button of the date picker. */
internal class DatePickerConfirm(
    private val datePickerState: DatePickerState,
    private val dueDate: MutableState<Long?>,
    private val showDatePicker: MutableState<Boolean>
) {
    /**
     * OK with no day selected leaves dueDate unchanged but still closes the dialog.
     */
    @Composable
    fun Content() {
        TextButton(onClick = {
            val millis = datePickerState.selectedDateMillis
            if (millis != null) {
                // The picker gives the chosen day's midnight in UTC; that day is taken in the
                // device's time zone, whose hour, minute and second then push it to its last second.
                val picked = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).apply { timeInMillis = millis }
                // This Calendar uses the device's default time zone, so the fields set below are
                // read as local wall-clock time.
                val cal = java.util.Calendar.getInstance()
                // getInstance() starts at the current moment. Clearing it zeroes the milliseconds
                // and every other field, so the result always ends at .000 and does not depend on
                // when OK was tapped.
                cal.clear()
                // Only year, month and day are copied from the UTC calendar. Taking the millis
                // directly would, east of UTC, land on that day's local morning, for example 05:00
                // in UTC+5.
                cal.set(picked.get(java.util.Calendar.YEAR), picked.get(java.util.Calendar.MONTH), picked.get(java.util.Calendar.DAY_OF_MONTH))
                // Worked example in UTC+5: the picked day's 23:59:59 local becomes 18:59:59 UTC of
                // the same day, so the stored millis still fall on the chosen calendar day.
                cal.set(java.util.Calendar.HOUR_OF_DAY, 23)
                cal.set(java.util.Calendar.MINUTE, 59)
                cal.set(java.util.Calendar.SECOND, 59)
                // Stored as epoch millis. The due-date field formats it back with the default zone
                // to show the day that was picked.
                dueDate.value = cal.timeInMillis
            }
            showDatePicker.value = false
        }) {
            Text("OK")
        }
    }
}

/** Dismiss button of the date picker. */
internal class DatePickerDismiss(
    private val showDatePicker: MutableState<Boolean>
) {
    /**
     * Closing the dialog here leaves dueDate untouched.
     */
    @Composable
    fun Content() { TextButton(onClick = { showDatePicker.value = false }) { Text("Bekor") } }
}

/** Row inside the confirm button: spinner + "Tasdiqlash" label. */
internal class ConfirmButtonLabel(
    private val isProcessing: MutableState<Boolean>,
    private val cartTotal: Double,
    private val manualDiscount: Double,
    private val cartCurrency: String
) {
    /**
     * A RowScope extension because Button's content slot is a RowScope lambda.
     */
    @Composable
    fun RowScope.Content() {
        // The spinner replaces the text entirely, and the button is also disabled while
        // processing.
        if (isProcessing.value) {
            androidx.compose.material3.CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            // The amount is computed here as cartTotal minus manualDiscount, with grouping and two
            // decimals in the default locale. For example, 1234567.5 - 500 shows as "1,234,067.50"
            // in an English locale, followed by the currency code.
            Text("Tasdiqlash (${"%,.2f".format(cartTotal - manualDiscount)} $cartCurrency)",
                modifier = Modifier.padding(8.dp))
        }
    }
}

/**
 * Marks the payment as processing, hides the sheet and passes the entered
 * payment details to [onConfirm].
 */
private suspend fun confirmPaymentCoroutine(
    sheetState: SheetState,
    onConfirm: (String, String, String, Long?, Int?, Double?, Double) -> Unit,
    isInstallment: Boolean,
    manualDiscount: Double,
    isProcessing: MutableState<Boolean>,
    paymentType: MutableState<String>,
    customerName: MutableState<String>,
    customerPhone: MutableState<String>,
    dueDate: MutableState<Long?>,
    installmentMonthsStr: MutableState<String>,
    downPaymentStr: MutableState<String>
) {
    // Set before the suspending hide() so every field and button turns disabled while the sheet
    // animates away. A hide() that another animation or gesture cancels still confirms. This
    // function never sets isProcessing back to false.
    isProcessing.value = true
    // runCatching swallows any failure of hide(), including cancellation, so control always goes
    // on to onConfirm.
    runCatching { sheetState.hide() }
    // Values are read from state after hide() returns, so they reflect the fields at that moment.
    // Installment numbers are parsed leniently: "12" gives 12, while "" or "abc" gives null.
    // Non-installment sales always pass null for both, and manualDiscount is passed as is.
    onConfirm(
        paymentType.value,
        customerName.value,
        customerPhone.value,
        dueDate.value,
        if (isInstallment) installmentMonthsStr.value.toIntOrNull() else null,
        if (isInstallment) downPaymentStr.value.toDoubleOrNull() else null,
        manualDiscount
    )
}
