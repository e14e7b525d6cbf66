package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the settings screen's capture-free composable lambdas so each one is created once and reused.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SettingsScreenKt` {
  /**
   * The Int passed to composableLambdaInstance is the key Compose uses to match this lambda's
   * group across recompositions, so changing or reusing one between entries can lose the
   * remembered state inside that lambda.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(966382248,
    false, `ComposableSingletons$SettingsScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1380180808,
    false, `ComposableSingletons$SettingsScreenKt$12`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(305738647,
    false, `ComposableSingletons$SettingsScreenKt$23`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(1122901950,
    false, `ComposableSingletons$SettingsScreenKt$34`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(879297998,
    false, `ComposableSingletons$SettingsScreenKt$45`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-916877615,
    false, `ComposableSingletons$SettingsScreenKt$56`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(748983507,
    false, `ComposableSingletons$SettingsScreenKt$62`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(1650292485,
    false, `ComposableSingletons$SettingsScreenKt$63`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(-610233847,
    false, `ComposableSingletons$SettingsScreenKt$64`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(972118218,
    false, `ComposableSingletons$SettingsScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * A Function3 over ColumnScope must be invoked inside a Column, since its body is given the
   * ColumnScope receiver as its first argument.
   */
  internal val lambda_11: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1173806169,
    false, `ComposableSingletons$SettingsScreenKt$3`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>
  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(1496519430,
    false, `ComposableSingletons$SettingsScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(1948608329,
    false, `ComposableSingletons$SettingsScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(-764006902,
    false, `ComposableSingletons$SettingsScreenKt$6`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(818345163,
    false, `ComposableSingletons$SettingsScreenKt$7`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * Same ColumnScope shape as lambda_11; passing it where a RowScope or plain content slot is
   * expected would fail the cast at the call site rather than here.
   */
  internal val lambda_16: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1327579224,
    false, `ComposableSingletons$SettingsScreenKt$8`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>
  internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(-1328252793,
    false, `ComposableSingletons$SettingsScreenKt$9`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * RowScope entries like this one take the Row receiver first, then the Composer and flags, so
   * they belong in row-shaped slots such as button or app-bar content.
   */
  internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2017029204,
    false, `ComposableSingletons$SettingsScreenKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(9079762,
    false, `ComposableSingletons$SettingsScreenKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(2026651664,
    false, `ComposableSingletons$SettingsScreenKt$13`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-200686515,
    false, `ComposableSingletons$SettingsScreenKt$14`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1171089510,
    false, `ComposableSingletons$SettingsScreenKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(971492169,
    false, `ComposableSingletons$SettingsScreenKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(1248544099,
    false, `ComposableSingletons$SettingsScreenKt$17`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(391876600,
    false, `ComposableSingletons$SettingsScreenKt$18`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(545948260,
    false, `ComposableSingletons$SettingsScreenKt$19`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-310719239,
    false, `ComposableSingletons$SettingsScreenKt$20`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(783611134,
    false, `ComposableSingletons$SettingsScreenKt$21`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-334539780,
    false, `ComposableSingletons$SettingsScreenKt$22`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  /**
   * The INSTANCE numbering skips 23 here because that class is used by lambda_3; each INSTANCE
   * class is referenced by exactly one field in this object.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-317307747,
    false, `ComposableSingletons$SettingsScreenKt$24`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(-624853857,
    false, `ComposableSingletons$SettingsScreenKt$25`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(1335806342,
    false, `ComposableSingletons$SettingsScreenKt$26`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(2136738056,
    false, `ComposableSingletons$SettingsScreenKt$27`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(655133896,
    false, `ComposableSingletons$SettingsScreenKt$28`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(-1075818447,
    false, `ComposableSingletons$SettingsScreenKt$29`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(-620340571,
    false, `ComposableSingletons$SettingsScreenKt$30`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_37: Function2<Composer, Int, Unit> = composableLambdaInstance(180591143,
    false, `ComposableSingletons$SettingsScreenKt$31`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1097640703,
    false, `ComposableSingletons$SettingsScreenKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_39: Function2<Composer, Int, Unit> = composableLambdaInstance(-1443468792,
    false, `ComposableSingletons$SettingsScreenKt$33`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * INSTANCE 34 is taken by lambda_4, which is why this field jumps from 33 to 35.
   */
  internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(-995353207,
    false, `ComposableSingletons$SettingsScreenKt$35`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_41: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1239854870,
    false, `ComposableSingletons$SettingsScreenKt$36`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_42: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1044840300,
    false, `ComposableSingletons$SettingsScreenKt$37`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(1426800689,
    false, `ComposableSingletons$SettingsScreenKt$38`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_44: Function2<Composer, Int, Unit> = composableLambdaInstance(-1725819022,
    false, `ComposableSingletons$SettingsScreenKt$39`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_45: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2045668421,
    false, `ComposableSingletons$SettingsScreenKt$40`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_46: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(463604902,
    false, `ComposableSingletons$SettingsScreenKt$41`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_47: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1419104927,
    false, `ComposableSingletons$SettingsScreenKt$42`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(929658553,
    false, `ComposableSingletons$SettingsScreenKt$43`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_49: Function2<Composer, Int, Unit> = composableLambdaInstance(1605768731,
    false, `ComposableSingletons$SettingsScreenKt$44`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * INSTANCE 45 belongs to lambda_5, so this field moves on to 46.
   */
  internal val lambda_50: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(817856877,
    false, `ComposableSingletons$SettingsScreenKt$46`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(-1708819183,
    false, `ComposableSingletons$SettingsScreenKt$47`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_52: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1390246260,
    false, `ComposableSingletons$SettingsScreenKt$48`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_53: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1232803082,
    false, `ComposableSingletons$SettingsScreenKt$49`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_54: Function2<Composer, Int, Unit> = composableLambdaInstance(-221469691,
    false, `ComposableSingletons$SettingsScreenKt$50`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_55: Function2<Composer, Int, Unit> = composableLambdaInstance(-1147643524,
    false, `ComposableSingletons$SettingsScreenKt$51`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(-44086893,
    false, `ComposableSingletons$SettingsScreenKt$52`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_57: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1333978048,
    false, `ComposableSingletons$SettingsScreenKt$53`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_58: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1116739326,
    false, `ComposableSingletons$SettingsScreenKt$54`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(224587360,
    false, `ComposableSingletons$SettingsScreenKt$55`.INSTANCE) as Function2<Composer, Int, Unit>
  /**
   * INSTANCE 56 belongs to lambda_6, so this field moves on to 57; 62 through 64 are used by
   * lambda_7 to lambda_9.
   */
  internal val lambda_60: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1050163443,
    false, `ComposableSingletons$SettingsScreenKt$57`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_61: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(670879695,
    false, `ComposableSingletons$SettingsScreenKt$58`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_62: Function2<Composer, Int, Unit> = composableLambdaInstance(1096477726,
    false, `ComposableSingletons$SettingsScreenKt$59`.INSTANCE) as Function2<Composer, Int, Unit>
  internal val lambda_63: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(326329117,
    false, `ComposableSingletons$SettingsScreenKt$60`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
  /**
   * All fields are initialised once when this object is first touched, so every caller shares the
   * same instances and none is rebuilt on recomposition.
   */
  internal val lambda_64: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-258442533,
    false, `ComposableSingletons$SettingsScreenKt$61`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}
