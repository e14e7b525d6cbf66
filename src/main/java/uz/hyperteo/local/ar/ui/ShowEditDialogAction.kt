/*
 * Returns a callback that puts the product into the edit dialog state when invoked.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

internal fun ShowEditDialogAction(product: ProductEntity, showEditDialog: MutableState<ProductEntity?>): () -> Unit =
    { showEditDialog.value = product }
