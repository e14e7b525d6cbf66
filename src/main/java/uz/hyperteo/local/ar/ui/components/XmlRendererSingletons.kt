package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds each lambda once so every composition reuses the same instance; the keys match the trace
 * keys inside each lambda, so they change together.
 */
object `ComposableSingletons$XmlRendererKt` {
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1327963181, false, XmlRendererLambda1) as Function2<Composer, Int, Unit>
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-2010336668, false, XmlRendererLambda2) as Function2<Composer, Int, Unit>
    internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1524788186, false, XmlRendererLambda3) as Function3<ColumnScope, Composer, Int, Unit>
}
