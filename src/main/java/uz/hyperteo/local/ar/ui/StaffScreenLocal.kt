/*
 * The staff page lists active staff from the view model's flow, with one row per member built by
 * StaffListRow, and opens three dialogs from three separate states. The local adding flag opens
 * the add dialog. The shared selectedStaff holder, written by StaffRowEditClick, opens the edit
 * dialog. The view model's selectedCashierId, set by StaffRowSalesClick, opens the sales summary.
 * StaffDialog keeps editable copies of the fields and checks them on confirm. It hands a copy of
 * its initial entity to onSave and then calls onDismiss, which is what closes whichever dialog
 * opened it.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.UserEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.formatMoney

/** The staff page of PROFILE: active staff, added, edited and deactivated, and one member's sales. */
@Composable
fun StaffScreenLocal(viewModel: SalesViewModelLocal, onBack: () -> Unit) {
    // One list for the count and the rows, whichever recomposes first
    val staff = viewModel.staff.collectAsState(emptyList()).value
    // Kept as a MutableState object rather than a delegated var so it can be handed to
    // StaffListRow and the row click classes that write into it; a non-null value shows the edit
    // dialog.
    val selectedStaff = remember { mutableStateOf<UserEntity?>(null) }
    var adding by remember { mutableStateOf(false) }
    // The sales dialog is open whenever this is non-null; only selectCashier on the view model
    // changes it, with a staff id from a row or null on close.
    val cashierId by viewModel.selectedCashierId.collectAsState()
    val summaries by viewModel.salesByCashier.collectAsState(emptyList())
    ProductPageScaffold(stringResource(R.string.staff), onBack, onAdd = { adding = true }) {
        // The empty text is one extra item; the items call below still runs with a size of 0.
        if (staff.isEmpty()) item { ProductEmptyText(R.string.no_staff_yet) }
        val row = StaffListRow(staff, viewModel, selectedStaff)
        // Rows are keyed by staff id, so ids must be unique within the list, as lazy list keys
        // must be.
        items(staff.size, key = { staff[it].id }) { i -> row(this, i) }
    }
    if (adding) {
        // The add form starts blank, with role and id from UserEntity's defaults; only name,
        // surname, phone and role reach addStaff, so the id is not passed on.
        StaffDialog(R.string.add_staff, UserEntity(name = "", surname = "", phone = ""), onDismiss = { adding = false }) {
            viewModel.addStaff(it.name, it.surname, it.phone, it.role)
        }
    }
    // Deactivating clears the selection itself because it bypasses StaffDialog's save path, which
    // would otherwise close the dialog through onDismiss.
    selectedStaff.value?.let { member ->
        StaffDialog(R.string.edit_staff, member, onDismiss = { selectedStaff.value = null }, onDeactivate = {
            viewModel.deactivateStaff(member.id)
            selectedStaff.value = null
        }) { viewModel.updateStaff(it) }
    }
    // The member is looked up in the current active list, so a member missing from it gets the
    // generic sales title; a missing summary shows totals of 0.0.
    cashierId?.let { id ->
        val member = staff.firstOrNull { it.id == id }
        val summary = summaries.firstOrNull { it.cashierId == id }
        AlertDialog(
            onDismissRequest = { viewModel.selectCashier(null) },
            title = { Text(member?.let { "${it.name} ${it.surname}" } ?: stringResource(R.string.sales)) },
            text = {
                Text("${stringResource(R.string.total_amount_label)}: ${formatMoney(summary?.totalSales ?: 0.0)}\n" +
                    "${stringResource(R.string.profit)}: ${formatMoney(summary?.totalProfit ?: 0.0)}")
            },
            confirmButton = { TextButton(onClick = { viewModel.selectCashier(null) }) { Text(stringResource(R.string.close)) } }
        )
    }
}

/**
 * The row tap and the chart button are separate callbacks; a role of exactly "manager" gets the
 * manager label and any other value the cashier label.
 */
@Composable
fun StaffCard(staff: UserEntity, onClick: () -> Unit, onViewSalesClick: () -> Unit) {
    ListItem(
        headlineContent = { Text("${staff.name} ${staff.surname}") },
        supportingContent = { Text("${staff.phone} · ${stringResource(if (staff.role == "manager") R.string.manager else R.string.cashier)}") },
        trailingContent = { ProductIconButton(Icons.Default.BarChart, R.string.sales, onViewSalesClick) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/** A tap on a staff row opens it for editing. */
internal class StaffRowEditClick(
    private val staff: UserEntity,
    private val selectedStaff: MutableState<UserEntity?>
) : () -> Unit {
    override fun invoke() {
        // Writing the shared holder is what makes StaffScreenLocal show the edit dialog for this
        // member.
        selectedStaff.value = staff
    }
}

/** The sales button of a staff row: the screen shows that member's sales. */
internal class StaffRowSalesClick(
    private val viewModel: SalesViewModelLocal,
    private val staff: UserEntity
) : () -> Unit {
    override fun invoke() {
        // StaffScreenLocal reads this id back from the view model to open the sales summary
        // dialog.
        viewModel.selectCashier(staff.id)
    }
}

/**
 * Field states are seeded from initial by an unkeyed remember, so they are read once each time the
 * dialog enters composition. Confirm checks the fields in order and shows only the first failure:
 * blank name, then blank surname, then blank phone, then phone format. Saving copies initial, so
 * its id and any other fields pass through unchanged.
 */
@Composable
private fun StaffDialog(title: Int, initial: UserEntity, onDismiss: () -> Unit, onDeactivate: (() -> Unit)? = null, onSave: (UserEntity) -> Unit) {
    var name by remember { mutableStateOf(initial.name) }
    var surname by remember { mutableStateOf(initial.surname) }
    var phone by remember { mutableStateOf(initial.phone) }
    var role by remember { mutableStateOf(initial.role) }
    var error by remember { mutableStateOf<Int?>(null) }
    ProductFormDialog(stringResource(title), onDismiss, onConfirm = {
        error = when {
            name.isBlank() -> R.string.name_required
            surname.isBlank() -> R.string.surname_required
            phone.isBlank() -> R.string.phone_required
            // The trimmed phone must be an optional "+" followed by 9 to 12 digits: "+123456789"
            // passes, while "12345678" (8 digits) or any number containing spaces fails.
            !phone.trim().matches(Regex("\\+?[0-9]{9,12}")) -> R.string.phone_invalid
            else -> null
        }
        if (error == null) {
            // Name, surname and phone are saved trimmed; onDismiss runs after onSave, resetting
            // adding for the add dialog or clearing selectedStaff for the edit dialog.
            onSave(initial.copy(name = name.trim(), surname = surname.trim(), phone = phone.trim(), role = role))
            onDismiss()
        }
    }) {
        ProductField(R.string.name, name) { name = it }
        ProductField(R.string.surname, surname) { surname = it }
        ProductField(R.string.phone, phone, KeyboardType.Phone) { phone = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The role is stored as the raw string "cashier" or "manager"; a role with any other
            // value shows no chip selected until one is tapped.
            listOf("cashier" to R.string.cashier, "manager" to R.string.manager).forEach { (value, label) ->
                FilterChip(role == value, { role = value }, { Text(stringResource(label)) })
            }
        }
        // The error stays visible while typing and only changes on the next confirm.
        error?.let { ProductError(it) }
        // Only the edit dialog passes onDeactivate, so the delete button never appears when
        // adding.
        if (onDeactivate != null) {
            TextButton(onClick = onDeactivate, modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) { Text(stringResource(R.string.delete)) }
        }
    }
}
