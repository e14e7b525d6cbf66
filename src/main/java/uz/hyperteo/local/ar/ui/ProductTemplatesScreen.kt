/*
 * Compose screens for product templates and product variants. ProductTemplatesScreen lists the
 * view model's templates and uses three nullable state holders (editing, deleting, using) to
 * decide which dialog is shown, so setting one opens its dialog and clearing it closes it.
 * VariantManagementDialog shows only the variants whose productId matches the product. Adding or
 * deleting a variant sends a whole new list to saveVariants, while editing sends the single
 * changed variant to updateVariant. VariantForm edits a VariantEntry whose fields are all text,
 * and toVariant parses them into an entity only on save.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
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
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductTemplateEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions
import uz.hyperteo.local.ar.utils.formatNumber
import uz.hyperteo.local.ar.utils.formatQuantity
import uz.hyperteo.local.ar.utils.parseLocalNumber

/**
 * The TEMPLATES destination: the templates that the view model seeds and the user keeps; a
 * template's add button opens the product form filled from it.
 */
@Composable
fun ProductTemplatesScreen(viewModel: SalesViewModelLocal, numberFormat: String, onBack: () -> Unit) {
    // The initial value is an empty list, so the "no templates" text shows until the flow first
    // emits.
    val templates by viewModel.productTemplates.collectAsState(emptyList())
    // Falls back to "UZS" when storeInfo has not arrived or its currency is null.
    val currency = viewModel.storeInfo.collectAsState(null).value?.currency ?: "UZS"
    // A template with id 0 is a new one
    var editing by remember { mutableStateOf<ProductTemplateEntity?>(null) }
    var deleting by remember { mutableStateOf<ProductTemplateEntity?>(null) }
    var using by remember { mutableStateOf<ProductTemplateEntity?>(null) }
    // The add button opens the same edit form with a fresh entity whose other fields take their
    // constructor defaults.
    ProductPageScaffold(stringResource(R.string.product_templates), onBack, onAdd = { editing = ProductTemplateEntity(name = "") }) {
        if (templates.isEmpty()) item { ProductEmptyText(R.string.no_templates_yet) }
        // Keys must be unique ids, because LazyColumn throws on duplicate keys; keying by id keeps
        // each row tied to its template when the list changes.
        items(templates, key = { it.id }) { template ->
            ListItem(
                headlineContent = { Text(template.name) },
                supportingContent = {
                    Text(listOfNotNull(template.defaultUnit, template.category, formatMoneyWithOptions(template.defaultPrice, currency, numberFormat)).joinToString(" · "))
                },
                trailingContent = {
                    Row {
                        // Opens the product form instead of the template form.
                        ProductIconButton(Icons.Default.AddCircle, R.string.use_template) { using = template }
                        ProductIconButton(Icons.Default.Edit, R.string.edit) { editing = template }
                        ProductIconButton(Icons.Default.Delete, R.string.delete) { deleting = template }
                    }
                }
            )
        }
    }
    using?.let { template ->
        val product = blankProduct(currency).copy(name = template.name, unit = template.defaultUnit,
            salePrice = template.defaultPrice, purchasePrice = template.defaultCost, category = template.category)
        // The product starts from blankProduct and takes the template's name, unit, prices and
        // category; for example a template with defaultPrice 12000 gives salePrice 12000.
        // Dismissing clears using, which removes the dialog.
        ProductDialog(viewModel, product, onDismiss = { using = null })
    }
    editing?.let { template ->
        var name by remember(template) { mutableStateOf(template.name) }
        // Every field is keyed on the template, so opening a different template resets the form
        // instead of keeping the previous text.
        var unit by remember(template) { mutableStateOf(template.defaultUnit) }
        // Prices are held as text so partial input can be typed; they are parsed only when the
        // user confirms.
        var price by remember(template) { mutableStateOf(numberText(template.defaultPrice)) }
        var cost by remember(template) { mutableStateOf(numberText(template.defaultCost)) }
        var category by remember(template) { mutableStateOf(template.category.orEmpty()) }
        var nameMissing by remember(template) { mutableStateOf(false) }
        // The title depends only on whether the id is 0, the same test that later picks add or
        // update.
        val title = stringResource(if (template.id == 0) R.string.new_template else R.string.edit_template)
        ProductFormDialog(title, onDismiss = { editing = null }, onConfirm = {
            nameMissing = name.isBlank()
            if (!nameMissing) {
                // A blank unit keeps the template's previous unit, numbers that parseLocalNumber
                // cannot read become 0.0, and a blank category is stored as null rather than as
                // text.
                val saved = template.copy(name = name.trim(), defaultUnit = unit.trim().ifEmpty { template.defaultUnit },
                    defaultPrice = parseLocalNumber(price) ?: 0.0, defaultCost = parseLocalNumber(cost) ?: 0.0,
                    category = category.trim().ifEmpty { null })
                // editing is cleared only after a valid save, so a blank name keeps the dialog
                // open with the error shown.
                if (template.id == 0) viewModel.addProductTemplate(saved) else viewModel.updateProductTemplate(saved)
                editing = null
            }
        }) {
            ProductField(R.string.name, name) { name = it }
            ProductField(R.string.unit_label, unit) { unit = it }
            ProductField(R.string.sale_price, price, KeyboardType.Decimal) { price = it }
            ProductField(R.string.purchase_price, cost, KeyboardType.Decimal) { cost = it }
            ProductField(R.string.category, category) { category = it }
            // nameMissing is recomputed only on confirm, so the error stays visible until the next
            // confirm.
            if (nameMissing) ProductError(R.string.name_required)
        }
    }
    deleting?.let { template ->
        ProductDeleteDialog(template.name, onDismiss = { deleting = null }) {
            // The dialog closes right after the delete call, whatever the call's outcome.
            viewModel.deleteProductTemplate(template)
            deleting = null
        }
    }
}

/**
 * A product's variants: the list with edit and delete, and the form for a new one. saveVariants
 * replaces the product's whole list, so adding and deleting hand it the list as it is to be.
 */
@Composable
internal fun VariantManagementDialog(viewModel: SalesViewModelLocal, product: ProductEntity, onDismiss: () -> Unit) {
    // The filter runs again on every recomposition over all variants, so this list stays in step
    // with the flow.
    val variants = viewModel.allVariants.collectAsState(emptyList()).value.filter { it.productId == product.id }
    // These are MutableState objects rather than delegated vars because they are handed to
    // VariantListRow, which receives them directly.
    val variantToEdit = remember { mutableStateOf<ProductVariantEntity?>(null) }
    val variantToDelete = remember { mutableStateOf<ProductVariantEntity?>(null) }
    var adding by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${product.name}: ${stringResource(R.string.section_variants)}") },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                if (variants.isEmpty()) item { ProductEmptyText(R.string.no_variants) }
                // VariantListRow returns a function, which is called at once with the lazy item
                // scope and the index.
                items(variants.size, key = { variants[it].id }) { index ->
                    VariantListRow(
                        variants, variantToEdit, variantToDelete
                    )(this, index)
                }
            }
        },
        confirmButton = { TextButton(onClick = { adding = true }) { Text(stringResource(R.string.add_variant)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } }
    )
    if (adding) {
        VariantForm(R.string.add_variant, VariantEntry(), onDismiss = { adding = false }) {
            // The base entity supplies productId, and toVariant overwrites the name and the
            // numbers; the id keeps the constructor default. The list sent is the current variants
            // plus the new one.
            viewModel.saveVariants(product.id, variants + it.toVariant(ProductVariantEntity(productId = product.id, name = "")))
            adding = false
        }
    }
    // The edit form is prefilled from the variant, with every number turned back into text.
    variantToEdit.value?.let { variant ->
        val entry = VariantEntry(variant.id, variant.name, numberText(variant.capacity), variant.capacityUnit,
            numberText(variant.purchasePrice), numberText(variant.salePrice), numberText(variant.quantity))
        VariantForm(R.string.edit_variant, entry, onDismiss = { variantToEdit.value = null }) {
            // The original variant is the base, so its id and productId survive the edit.
            viewModel.updateVariant(it.toVariant(variant))
            variantToEdit.value = null
        }
    }
    variantToDelete.value?.let { variant ->
        ProductDeleteDialog(variant.name, onDismiss = { variantToDelete.value = null }) {
            // Removal uses equality, and copy shows ProductVariantEntity is a data class, so the
            // first variant equal in every field is dropped from the list that is sent.
            viewModel.saveVariants(product.id, variants - variant)
            variantToDelete.value = null
        }
    }
}

@Composable
private fun VariantForm(title: Int, initial: VariantEntry, onDismiss: () -> Unit, onSave: (VariantEntry) -> Unit) {
    // The key is compared by equality. VariantEntry is a data class (it has copy), so the fresh
    // VariantEntry() built on each recomposition of the add path compares equal to the last one
    // and does not wipe the typed text.
    var entry by remember(initial) { mutableStateOf(initial) }
    var nameMissing by remember(initial) { mutableStateOf(false) }
    ProductFormDialog(stringResource(title), onDismiss, onConfirm = {
        nameMissing = entry.name.isBlank()
        if (!nameMissing) onSave(entry)
    }) {
        ProductField(R.string.name, entry.name) { entry = entry.copy(name = it) }
        ProductField(R.string.product_size, entry.capacity, KeyboardType.Decimal) { entry = entry.copy(capacity = it) }
        ProductField(R.string.unit_label, entry.unit) { entry = entry.copy(unit = it) }
        ProductField(R.string.purchase_price, entry.purchasePrice, KeyboardType.Decimal) { entry = entry.copy(purchasePrice = it) }
        ProductField(R.string.sale_price, entry.salePrice, KeyboardType.Decimal) { entry = entry.copy(salePrice = it) }
        ProductField(R.string.quantity, entry.quantity, KeyboardType.Decimal) { entry = entry.copy(quantity = it) }
        if (nameMissing) ProductError(R.string.missing_variant_name)
    }
}

/**
 * The base supplies every field not listed here, such as id and productId. A unit that trims to
 * nothing becomes "L", and any number parseLocalNumber cannot read becomes 0.0.
 */
private fun VariantEntry.toVariant(base: ProductVariantEntity): ProductVariantEntity = base.copy(
    name = name.trim(),
    capacity = parseLocalNumber(capacity) ?: 0.0,
    capacityUnit = unit.trim().ifEmpty { "L" },
    purchasePrice = parseLocalNumber(purchasePrice) ?: 0.0,
    salePrice = parseLocalNumber(salePrice) ?: 0.0,
    quantity = parseLocalNumber(quantity) ?: 0.0
)

/** A variant's row: name, capacity, sale price and stock, with edit and delete. */
@Composable
fun VariantItem(variant: ProductVariantEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The supporting line joins capacity with its unit, the sale price and the stock quantity with
    // " · ".
    ListItem(
        headlineContent = { Text(variant.name) },
        supportingContent = {
            Text("${formatQuantity(variant.capacity)} ${variant.capacityUnit} · ${formatNumber(variant.salePrice)} · ${formatQuantity(variant.quantity)}")
        },
        trailingContent = {
            Row {
                ProductIconButton(Icons.Default.Edit, R.string.edit, onEdit)
                ProductIconButton(Icons.Default.Delete, R.string.delete, onDelete)
            }
        }
    )
}
