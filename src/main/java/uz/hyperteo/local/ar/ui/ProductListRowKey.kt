/*
 * Turns a per-product key function into an index lookup; index i yields key(items[i]).
 */
package uz.hyperteo.local.ar.ui

import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import kotlin.jvm.internal.Lambda

class ProductListRowKey(
  private val key: (item: ProductEntity) -> Any,
  private val items: List<ProductEntity>
) : Lambda<Any>(1), (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])

}
