/*
 * Passes only the product id to the view model's removeFromCart. No variant is given, so this call
 * cannot single out one variant of the product.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

/** Removes the product from the cart. */
internal class SalesRemoveFromCartAction(
    private val viewModel: SalesViewModelLocal,
    private val product: ProductEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFromCart(product.id)
    }
}
