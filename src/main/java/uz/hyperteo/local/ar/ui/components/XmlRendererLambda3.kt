package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import uz.hyperteo.local.ar.R

/**
 * Error card body; draws the parse error message in the theme's onError color.
 */
internal object XmlRendererLambda3 : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(cardScope: ColumnScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the group
        if ((changed and 0b10001) == 0b10000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) { traceEventStart(-1524788186, changed, -1, "uz.hyperteo.local.ar.ui.components.ComposableSingletons\$XmlRendererKt.lambda-3.<anonymous> (XmlRenderer.kt:128)") }
        // Read inside the composable so a theme change recomposes this text.
        val bodyMedium: TextStyle = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).bodyMedium
        // Only text, color and style are given; every other parameter uses its default
        Text_Nvy7gAk(
            stringResource(R.string.format_parse_error, arrayOf("XML"), composer, 0),
            null,
            MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).onError,
            null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            bodyMedium,
            composer, 0, 0, 0b11111111111111010
        )
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
