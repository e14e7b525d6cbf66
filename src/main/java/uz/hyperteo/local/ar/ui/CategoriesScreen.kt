package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.CategoryEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/** The CATEGORIES destination: the categories that the product list's chips filter by. */
@Composable
fun CategoriesScreen(viewModel: SalesViewModelLocal, onBack: () -> Unit) {
    val categories by viewModel.categories.collectAsState(emptyList())
    // A category with id 0 is a new one
    var editing by remember { mutableStateOf<CategoryEntity?>(null) }
    var deleting by remember { mutableStateOf<CategoryEntity?>(null) }
    ProductPageScaffold(stringResource(R.string.categories), onBack, onAdd = { editing = CategoryEntity(name = "") }) {
        if (categories.isEmpty()) item { ProductEmptyText(R.string.no_categories) }
        items(categories, key = { it.id }) { category ->
            ListItem(
                headlineContent = { Text(category.name) },
                trailingContent = {
                    Row {
                        ProductIconButton(Icons.Default.Edit, R.string.edit) { editing = category }
                        ProductIconButton(Icons.Default.Delete, R.string.delete) { deleting = category }
                    }
                }
            )
        }
    }
    editing?.let { category ->
        var name by remember(category) { mutableStateOf(category.name) }
        var nameMissing by remember(category) { mutableStateOf(false) }
        val title = stringResource(if (category.id == 0) R.string.new_category else R.string.edit_category)
        ProductFormDialog(title, onDismiss = { editing = null }, onConfirm = {
            nameMissing = name.isBlank()
            if (!nameMissing) {
                val saved = category.copy(name = name.trim())
                if (category.id == 0) viewModel.addCategory(saved) else viewModel.updateCategory(saved)
                editing = null
            }
        }) {
            ProductField(R.string.name, name) { name = it }
            if (nameMissing) ProductError(R.string.name_required)
        }
    }
    deleting?.let { category ->
        ProductDeleteDialog(category.name, onDismiss = { deleting = null }) {
            viewModel.deleteCategory(category)
            deleting = null
        }
    }
}
