/*
 * Returns a callback that, when invoked, saves a copy of the product marked unsynced and stamped
 * with the current time.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

internal fun ProductUpdateAction(viewModel: SalesViewModelLocal, product: ProductEntity): () -> Unit =
    {
        viewModel.updateProduct(
            product.copy(
                isSynced = false,
                updatedAt = System.currentTimeMillis()
            )
        )
    }
