/*
 * Content-type function for lazy rows that returns null for every item.
 */
package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

object ProductListNoContentType :
  Lambda<Nothing?>(1), (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null

}
