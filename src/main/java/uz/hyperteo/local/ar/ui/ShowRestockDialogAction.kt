/*
 * Returns a callback that stores the product in the restock dialog state, so the caller's dialog
 * opens.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

internal fun ShowRestockDialogAction(product: ProductEntity, showRestockDialog: MutableState<ProductEntity?>): () -> Unit =
    { showRestockDialog.value = product }
