package uz.hyperteo.local.ar.ui

import kotlin.jvm.internal.Lambda

object ProductScreenLocalProductScreenLocalInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure4x11x10x9x1 :
  Lambda<Nothing?>(1), (Any?) -> Nothing? {
  /**
   * Always yields null whatever item is passed, so no per-item content type is reported.
   */
  override fun invoke(item: Any?): Nothing? = null

}
