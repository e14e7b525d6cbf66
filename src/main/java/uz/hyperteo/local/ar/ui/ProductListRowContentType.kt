/*
 * Adapts a per-product content-type function to the index-based form that a lazy list asks for.
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import kotlin.jvm.internal.Lambda

class ProductListRowContentType(
  private val contentType: (item: ProductEntity) -> Any?,
  private val items: List<ProductEntity>
) : Lambda<Any?>(1), (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])

}
