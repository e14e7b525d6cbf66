/*
 * Renders one row of a lazy list of product variants: it reads the variant at the given index,
 * builds or reuses remembered edit and delete callbacks, and passes them with the variant to
 * VariantItem. Invoking a callback stores that variant in variantToEdit or variantToDelete, so
 * code reading those states learns which variant was picked. Each startReplaceGroup must be closed
 * by its own endReplaceGroup, innermost first.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity

@OptIn(ComposeCompilerApi::class)
class VariantListRow(
    private val items: List<ProductVariantEntity>,
    private val variantToEdit: MutableState<ProductVariantEntity?>,
    private val variantToDelete: MutableState<ProductVariantEntity?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // With changed fixed at 0, dirty starts as 4 if scope differs from the last composition,
        // else 2.
        var dirty: Int = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            // Adds 32 for a changed index or 16 otherwise, so the same scope with a new index
            // gives 2 or 32 = 34.
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if ((dirty and 0x93) != 146) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // An index outside items throws IndexOutOfBoundsException, so the row count must match
            // items.size.
            val item: ProductVariantEntity = items[index]
            composer.startReplaceGroup(500812591)
            composer.startReplaceGroup(-815125837)
            // changedInstance compares by identity, so only a different item instance rebuilds the
            // lambda.
            val editChanged = composer.changedInstance(item)
            var onEdit = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on this row's first composition.
            if (editChanged || onEdit === Composer.Empty) {
                // Remembered by hand: the compiler's own remember would open a group in between
                onEdit = @DontMemoize { variantToEdit.value = item }
                composer.updateRememberedValue(onEdit)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-815123659)
            val deleteChanged = composer.changedInstance(item)
            var onDelete = composer.rememberedValue()
            if (deleteChanged || onDelete === Composer.Empty) {
                onDelete = @DontMemoize { variantToDelete.value = item }
                composer.updateRememberedValue(onDelete)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            VariantItem(
                item,
                onEdit as () -> Unit,
                onDelete as () -> Unit
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
