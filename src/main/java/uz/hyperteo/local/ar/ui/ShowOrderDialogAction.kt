/*
 * Returns a callback that stores the product in the order dialog state, so the caller's dialog
 * opens.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

internal fun ShowOrderDialogAction(product: ProductEntity, showOrderDialog: MutableState<ProductEntity?>): () -> Unit =
    { showOrderDialog.value = product }
