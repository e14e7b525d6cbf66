/*
 * Draws the filled Save icon with a localized content description; it is called with a composer
 * and a change bitmask, skips recomposition when the bitmask and composer allow it, and emits
 * trace events only while tracing runs.
 */
package uz.hyperteo.local.ar.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

internal object XmlSaveIcon {
    @Composable
    operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip the group
        if ((changed and 0x3) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) { traceEventStart(-2010336668, changed, -1, "uz.hyperteo.local.ar.ui.components.ComposableSingletons\$XmlRendererKt.lambda-2.<anonymous> (XmlRenderer.kt:96)") }
        // Default mask 12: modifier and tint use their defaults
        Icon(
            imageVector = Icons.Default.Save, 
            contentDescription = stringResource(id = R.string.save)
        )
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
