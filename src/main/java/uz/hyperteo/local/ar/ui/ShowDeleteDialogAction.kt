/*
 * Returns a callback that stores the product in the state, which marks it as the delete dialog
 * target.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

internal fun ShowDeleteDialogAction(product: ProductEntity, showDeleteDialog: MutableState<ProductEntity?>): () -> Unit =
    { showDeleteDialog.value = product }
