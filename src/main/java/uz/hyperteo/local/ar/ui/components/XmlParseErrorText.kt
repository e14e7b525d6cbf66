/*
 * Shows a localized parse-error message as body text, with "XML" filled into the format string and
 * drawn in the theme's onError colour; it is called with a composer and a change bitmask, may
 * return early to keep its earlier output, and wraps its work in trace events while tracing runs.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

internal object XmlParseErrorText {
    @Composable
    operator fun invoke(cardScope: ColumnScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the group
        if ((changed and 0b10001) == 0b10000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) { traceEventStart(-1524788186, changed, -1, "uz.hyperteo.local.ar.ui.components.ComposableSingletons\$XmlRendererKt.lambda-3.<anonymous> (XmlRenderer.kt:128)") }
        // Only text, color and style are given; every other parameter uses its default
        Text(
            stringResource(R.string.format_parse_error, "XML"),
            color = MaterialTheme.colorScheme.onError,
            style = MaterialTheme.typography.bodyMedium
        )
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
