package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.ReturnItemEntity
import uz.hyperteo.local.ar.data.local.entity.SaleEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions
import uz.hyperteo.local.ar.utils.formatQuantity
import uz.hyperteo.local.ar.utils.parseLocalNumber

/** The RETURNS destination: the returns made so far, and a new return through NewReturnDialog. */
@Composable
fun ReturnsScreen(viewModel: SalesViewModelLocal, numberFormat: String, onBack: () -> Unit) {
    val returns by viewModel.allReturns.collectAsState(emptyList())
    val storeInfo by viewModel.storeInfo.collectAsState(null)
    val currency = storeInfo?.currency ?: "UZS"
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    var showNewReturn by remember { mutableStateOf(false) }
    ProductPageScaffold(stringResource(R.string.returns_title), onBack, onAdd = { showNewReturn = true }) {
        if (returns.isEmpty()) item { ProductEmptyText(R.string.no_returns) }
        items(returns, key = { it.id }) { ret ->
            ListItem(
                headlineContent = { Text(stringResource(R.string.return_number, ret.id)) },
                supportingContent = {
                    Text(stringResource(R.string.sale_number_date, ret.saleId, dateFormat.format(Date(ret.returnedAt))) +
                        if (ret.reason.isBlank()) "" else "\n${ret.reason}")
                },
                trailingContent = { Text(formatMoneyWithOptions(ret.totalAmount, currency, numberFormat)) }
            )
        }
    }
    if (showNewReturn) NewReturnDialog(viewModel, numberFormat, currency, onDismiss = { showNewReturn = false })
}

/** Step one picks the sale (NewReturnDialogItemContent rows), step two the quantity and reason. */
@Composable
private fun NewReturnDialog(viewModel: SalesViewModelLocal, numberFormat: String, baseCurrency: String, onDismiss: () -> Unit) {
    // One list for the count and the rows, whichever recomposes first
    val sales = remember { viewModel.sales }.collectAsState(emptyList()).value
    val products by viewModel.allProducts.collectAsState(emptyList())
    val usdRate by viewModel.exchangeRateUsd.collectAsState(12600.0)
    val rubRate by viewModel.exchangeRateRub.collectAsState(140.0)
    val selectedSale = remember { mutableStateOf<SaleEntity?>(null) }
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    val sale = selectedSale.value
    if (sale == null) {
        val row = NewReturnDialogItemContent(sales, products, selectedSale, dateFormat, baseCurrency, numberFormat, baseCurrency, usdRate, rubRate)
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(R.string.select_sale)) },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    if (sales.isEmpty()) item { ProductEmptyText(R.string.no_sales) }
                    items(sales.size, contentType = NewReturnDialogItemContentType(NewReturnDialogItemNoKey, sales)) { i -> row(this, i) }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
        )
        return
    }
    val product = products.firstOrNull { it.id == sale.productId }
    var qtyInput by remember(sale) { mutableStateOf("") }
    var reason by remember(sale) { mutableStateOf("") }
    var error by remember(sale) { mutableStateOf<Int?>(null) }
    ProductFormDialog(stringResource(R.string.new_return), onDismiss, onConfirm = {
        val qty = parseLocalNumber(qtyInput)
        error = when {
            qty == null || qty <= 0 -> R.string.error_negative_qty
            qty > sale.quantity -> R.string.error_qty_exceeds_sold
            else -> null
        }
        if (qty != null && error == null) {
            val item = ReturnItemEntity(productId = sale.productId, productName = product?.name ?: "", quantity = qty,
                unitPrice = sale.totalPrice / sale.quantity, unit = product?.unit ?: "")
            viewModel.processReturn(sale.localId, listOf(item), reason.trim())
            onDismiss()
        }
    }) {
        Text(product?.name ?: stringResource(R.string.product_number, sale.productId))
        Text(stringResource(R.string.qty_format, formatQuantity(sale.quantity)))
        ProductField(R.string.return_qty_field, qtyInput, KeyboardType.Decimal) { qtyInput = it }
        error?.let { ProductError(it) }
        ProductField(R.string.reason_label, reason) { reason = it }
    }
}
