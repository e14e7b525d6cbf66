package uz.hyperteo.local.ar.ui;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

final class AppInfoScreenAppInfoScreenClosure3x1 implements Function2<Composer, Integer, Unit> {
    private final Function0<Unit> onBack;

    AppInfoScreenAppInfoScreenClosure3x1(Function0<Unit> onBack) {
        this.onBack = onBack;
    }

    @Override
    public Unit invoke(Composer composer, Integer i) {
        // The boxed Integer is unboxed here, so a null value throws instead of composing.
        invoke(composer, i.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(Composer composer, int i) {
        // Skip recomposition when parameters are unchanged
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Tracing calls are paired, so the end event runs only when the start event was
            // emitted.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1582580123, i, -1, "uz.hyperteo.local.ar.ui.AppInfoScreen.<anonymous>.<anonymous> (AppInfoScreen.kt:63)");
            }
            IconButtonKt.IconButton(this.onBack, null, false, null, null, null, ComposableSingletons$AppInfoScreenKt.INSTANCE.getLambda_2$app_release(), composer, 1572864, 62);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
