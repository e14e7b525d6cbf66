package uz.hyperteo.local.ar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each field wraps one stateless composable lambda once, so the same instance is reused on every
 * recomposition instead of being allocated again at each call site.
 */
internal object `ComposableSingletons$MainActivityLocalKt` {
    /**
     * The first argument is the group key Compose uses to identify this lambda; it must stay
     * unique within the object, since two lambdas sharing a key could be confused when the
     * composition is restored or matched.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -233448973,
        false,
        `ComposableSingletons$MainActivityLocalKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * The Function3 fields take a RowScope receiver, so they can only be passed where a Row-scoped
     * slot is expected, while the Function2 fields fit plain composable slots.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        224028848,
        false,
        `ComposableSingletons$MainActivityLocalKt$6`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1947726492,
        false,
        `ComposableSingletons$MainActivityLocalKt$7`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -30444791,
        false,
        `ComposableSingletons$MainActivityLocalKt$8`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2116978823,
        false,
        `ComposableSingletons$MainActivityLocalKt$9`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -47938710,
        false,
        `ComposableSingletons$MainActivityLocalKt$10`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1451573377,
        false,
        `ComposableSingletons$MainActivityLocalKt$11`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        30182379,
        false,
        `ComposableSingletons$MainActivityLocalKt$12`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1373452288,
        false,
        `ComposableSingletons$MainActivityLocalKt$13`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -706990380,
        false,
        `ComposableSingletons$MainActivityLocalKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1102067023,
        false,
        `ComposableSingletons$MainActivityLocalKt$3`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -670665267,
        false,
        `ComposableSingletons$MainActivityLocalKt$4`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        734522667,
        false,
        `ComposableSingletons$MainActivityLocalKt$5`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>
}
