package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the local sales screen.
object `ComposableSingletons$SalesScreenLocalKt` {
    /**
     * Each value is built once when this object is first loaded and reused on every composition.
     * Because the function reference stays the same, callers that receive it as a parameter see an
     * unchanged argument and can skip recomposing that slot. The Int key identifies this lambda's
     * group in the slot table. Keys must stay unique within this object and must not change, or
     * Compose loses the stored state tied to that group. The false flag creates the instance as
     * untracked: it is treated as stable and is never invalidated by reads inside it. Only lambdas
     * that capture nothing may be kept here, since a captured value would be frozen at first use.
     * The cast must match the block's arity, (Composer, Int), where the Int carries the change
     * bits passed down by Compose. A block of a different arity fails only when it is invoked, not
     * here.
     */
    internal val lambda_1: (Composer, Int) -> Unit =
        composableLambdaInstance(1061925762, false, SalesScreenLocalLambda1.INSTANCE) as (Composer, Int) -> Unit

    /**
     * Three-argument form with RowScope as the receiver. It fits the content slot of a Row-based
     * container, so the block can use Row modifiers such as weight. Passing it where a plain
     * (Composer, Int) lambda is expected would throw ClassCastException at invocation.
     */
    internal val lambda_2: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(812579259, false, SalesScreenLocalLambda12.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_3: (Composer, Int) -> Unit =
        composableLambdaInstance(1380743573, false, SalesScreenLocalLambda23.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_4: (Composer, Int) -> Unit =
        composableLambdaInstance(2131786440, false, SalesScreenLocalLambda34.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_5: (Composer, Int) -> Unit =
        composableLambdaInstance(2055947879, false, SalesScreenLocalLambda45.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_6: (Composer, Int) -> Unit =
        composableLambdaInstance(26348996, false, SalesScreenLocalLambda55.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_7: (Composer, Int) -> Unit =
        composableLambdaInstance(445947977, false, SalesScreenLocalLambda56.INSTANCE) as (Composer, Int) -> Unit

    /**
     * This is the only BoxScope instance here. It suits a Box content slot, where the block can
     * use align and matchParentSize. Its cast must keep BoxScope as the first parameter.
     */
    internal val lambda_8: (BoxScope, Composer, Int) -> Unit =
        composableLambdaInstance(1719404019, false, SalesScreenLocalLambda57.INSTANCE) as (BoxScope, Composer, Int) -> Unit

    /**
     * This key is negative. Keys are arbitrary Ints, so the sign carries no meaning, and
     * duplicates, not negatives, are what would break group matching.
     */
    internal val lambda_9: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-801487248, false, SalesScreenLocalLambda58.INSTANCE) as (RowScope, Composer, Int) -> Unit

    /**
     * Property numbers and block class numbers do not follow the same sequence. Callers refer to
     * the lambda_N property, so renumbering either side must keep each property paired with its
     * block.
     */
    internal val lambda_10: (Composer, Int) -> Unit =
        composableLambdaInstance(403341067, false, SalesScreenLocalLambda2.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_11: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-592731973, false, SalesScreenLocalLambda3.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_12: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(145589730, false, SalesScreenLocalLambda4.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_13: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1998763992, false, SalesScreenLocalLambda5.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_14: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1736128759, false, SalesScreenLocalLambda6.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_15: (Composer, Int) -> Unit =
        composableLambdaInstance(-299683012, false, SalesScreenLocalLambda7.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_16: (Composer, Int) -> Unit =
        composableLambdaInstance(-1193617923, false, SalesScreenLocalLambda8.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_17: (Composer, Int) -> Unit =
        composableLambdaInstance(-1335996151, false, SalesScreenLocalLambda9.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_18: (Composer, Int) -> Unit =
        composableLambdaInstance(592662596, false, SalesScreenLocalLambda10.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_19: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-396216745, false, SalesScreenLocalLambda11.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_20: (Composer, Int) -> Unit =
        composableLambdaInstance(-2086425052, false, SalesScreenLocalLambda13.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_21: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1767399829, false, SalesScreenLocalLambda14.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_22: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1394100446, false, SalesScreenLocalLambda15.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_23: (Composer, Int) -> Unit =
        composableLambdaInstance(818090409, false, SalesScreenLocalLambda16.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_24: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1733903717, false, SalesScreenLocalLambda17.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_25: (Composer, Int) -> Unit =
        composableLambdaInstance(1756577971, false, SalesScreenLocalLambda18.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_26: (Composer, Int) -> Unit =
        composableLambdaInstance(-927696960, false, SalesScreenLocalLambda19.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_27: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(291547567, false, SalesScreenLocalLambda20.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_28: (Composer, Int) -> Unit =
        composableLambdaInstance(-195862819, false, SalesScreenLocalLambda21.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_29: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(317621519, false, SalesScreenLocalLambda22.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_30: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-135105164, false, SalesScreenLocalLambda24.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_31: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(717857394, false, SalesScreenLocalLambda25.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_32: (Composer, Int) -> Unit =
        composableLambdaInstance(1654061840, false, SalesScreenLocalLambda26.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_33: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(767453596, false, SalesScreenLocalLambda27.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_34: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(960292494, false, SalesScreenLocalLambda28.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_35: (Composer, Int) -> Unit =
        composableLambdaInstance(362363510, false, SalesScreenLocalLambda29.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_36: (Composer, Int) -> Unit =
        composableLambdaInstance(1628092493, false, SalesScreenLocalLambda30.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_37: (Composer, Int) -> Unit =
        composableLambdaInstance(-1880129482, false, SalesScreenLocalLambda31.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_38: (Composer, Int) -> Unit =
        composableLambdaInstance(1545287931, false, SalesScreenLocalLambda32.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_39: (Composer, Int) -> Unit =
        composableLambdaInstance(364067538, false, SalesScreenLocalLambda33.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_40: (Composer, Int) -> Unit =
        composableLambdaInstance(1118958459, false, SalesScreenLocalLambda35.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_41: (Composer, Int) -> Unit =
        composableLambdaInstance(1563072695, false, SalesScreenLocalLambda36.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_42: (Composer, Int) -> Unit =
        composableLambdaInstance(-664389535, false, SalesScreenLocalLambda37.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_43: (Composer, Int) -> Unit =
        composableLambdaInstance(-1253922664, false, SalesScreenLocalLambda38.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_44: (Composer, Int) -> Unit =
        composableLambdaInstance(-1441332538, false, SalesScreenLocalLambda39.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_45: (Composer, Int) -> Unit =
        composableLambdaInstance(-1199343697, false, SalesScreenLocalLambda40.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_46: (Composer, Int) -> Unit =
        composableLambdaInstance(-160849593, false, SalesScreenLocalLambda41.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_47: (Composer, Int) -> Unit =
        composableLambdaInstance(1805474722, false, SalesScreenLocalLambda42.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_48: (Composer, Int) -> Unit =
        composableLambdaInstance(-295526717, false, SalesScreenLocalLambda43.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_49: (Composer, Int) -> Unit =
        composableLambdaInstance(-423572725, false, SalesScreenLocalLambda44.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_50: (Composer, Int) -> Unit =
        composableLambdaInstance(-851326484, false, SalesScreenLocalLambda46.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_51: (Composer, Int) -> Unit =
        composableLambdaInstance(-1472944726, false, SalesScreenLocalLambda47.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_52: (Composer, Int) -> Unit =
        composableLambdaInstance(-1900698485, false, SalesScreenLocalLambda48.INSTANCE) as (Composer, Int) -> Unit

    /**
     * Like the other RowScope entries, this lambda is valid only where the caller supplies a
     * RowScope receiver, such as button or app bar action content.
     */
    internal val lambda_53: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1477753234, false, SalesScreenLocalLambda49.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_54: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-2128087344, false, SalesScreenLocalLambda50.INSTANCE) as (RowScope, Composer, Int) -> Unit

    internal val lambda_55: (Composer, Int) -> Unit =
        composableLambdaInstance(-982464724, false, SalesScreenLocalLambda51.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_56: (Composer, Int) -> Unit =
        composableLambdaInstance(757887317, false, SalesScreenLocalLambda52.INSTANCE) as (Composer, Int) -> Unit

    internal val lambda_57: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-77071050, false, SalesScreenLocalLambda53.INSTANCE) as (RowScope, Composer, Int) -> Unit

    /**
     * When adding an entry, pick a fresh key, keep the false flag for capture-free blocks, and
     * match the cast to the block's parameter list.
     */
    internal val lambda_58: (Composer, Int) -> Unit =
        composableLambdaInstance(11919824, false, SalesScreenLocalLambda54.INSTANCE) as (Composer, Int) -> Unit
}
