/*
 * Renders the product screen's scrolling body as one lazy list of sections, built from state the
 * caller hands in. ProductScreenBody holds the shared states, lists and callbacks, and invoking it
 * with the scaffold's padding composes the list. The list holds a search row, optional category
 * chips and a low-stock alert, an action row, and then either a placeholder or one row per
 * filtered product. Dialog and sheet flags are passed as MutableState to the child pieces, so
 * changes made there are visible to the caller.
 */
package uz.hyperteo.local.ar.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.data.local.entity.CategoryEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/**
 * The product lists arrive as plain lists fixed at construction. Categories and low-stock products
 * arrive as State and are read inside invoke, when the list content is built.
 */
internal class ProductScreenBody(
    private val categories: State<List<CategoryEntity>>,
    private val lowStockProducts: State<List<ProductEntity>>,
    private val onNavigateToArchived: () -> Unit,
    private val filteredProducts: List<ProductEntity>,
    private val products: List<ProductEntity>,
    private val formatMoney: (Double, String) -> String,
    private val viewModel: SalesViewModelLocal,
    private val context: Context,
    private val searchQuery: MutableState<String>,
    private val showScanner: MutableState<Boolean>,
    private val selectedCategory: MutableState<String?>,
    private val showStockAlertSheet: MutableState<Boolean>,
    private val showPercentageChangeDialog: MutableState<Boolean>,
    private val showAddDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<ProductEntity?>,
    private val showEditDialog: MutableState<ProductEntity?>,
    private val showRestockDialog: MutableState<ProductEntity?>,
    private val showOrderDialog: MutableState<ProductEntity?>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The caller's padding goes on the outer Box. The list then adds its own 16dp horizontal
        // and 8dp vertical content padding inside it.
        val paddingModifier: Modifier = Modifier.fillMaxSize().padding(paddingValues)
        Box(modifier = paddingModifier) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The search row is always the first item, whatever the filter or data.
                item(
                    null,
                    null,
                    ProductSearchRow(searchQuery, showScanner)
                )
                // Chips are added only when at least one category exists. An empty category list
                // drops the item entirely rather than showing an empty row.
                if (!categories.value.isEmpty()) {
                    item(
                        null,
                        null,
                        ProductCategoryChips(selectedCategory, categories)
                    )
                }
                // With no low-stock products, no alert item is added and the action row follows
                // directly.
                if (!lowStockProducts.value.isEmpty()) {
                    item(
                        null,
                        null,
                        ProductLowStockAlert(showStockAlertSheet, lowStockProducts)
                    )
                }
                // The action row is always present, sitting between the optional sections and the
                // product rows or placeholder.
                item(
                    null,
                    null,
                ) { ProductActionRow(onNavigateToArchived, showPercentageChangeDialog) }
                if (filteredProducts.isEmpty()) {
                    // Placeholder shown when no product matches the current filter
                    item(
                        null,
                        null,
                    ) { ProductEmptyState(products, showAddDialog) }
                } else {
                    // Rows are keyed by product id
                    val key: (ProductEntity) -> Any = { it.id }
                    val contentType: (ProductEntity) -> Any? =
                        ProductListNoContentType
                    // Both lambdas are wrapped together with filteredProducts so they can be
                    // looked up by index. Keying rows by product id lets Compose keep each row's
                    // state with its product when the filtered list changes order or content. Each
                    // row is invoked with the item scope and its index.
                    items(
                        filteredProducts.size,
                        ProductListRowKey(
                            key,
                            filteredProducts
                        ),
                        ProductListRowContentType(
                            contentType,
                            filteredProducts
                        ),
                    ) { index ->
                        ProductListRow(
                            filteredProducts,
                            formatMoney,
                            viewModel,
                            context,
                            showDeleteDialog,
                            showEditDialog,
                            showRestockDialog,
                            showOrderDialog,
                            showScanner
                        )(this, index)
                    }
                }
            }
        }
    }
}
