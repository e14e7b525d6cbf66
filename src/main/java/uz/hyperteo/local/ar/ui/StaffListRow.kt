/*
 * Renders one row of a lazy staff list. It takes the user at the given index and builds two click
 * handlers, keeping each in the composition so it is rebuilt only when its inputs change. It then
 * passes the user and both handlers to StaffCard. The edit handler is given the shared
 * selectedStaff state, and the sales handler is given the view model.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import uz.hyperteo.local.ar.data.local.entity.UserEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

// Item content of the staff list: one StaffCard per user, with its click handlers remembered per user.
class StaffListRow(
    private val items: List<UserEntity>,
    private val viewModel: SalesViewModelLocal,
    private val selectedStaff: MutableState<UserEntity?>
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Bit 4 marks a changed scope and 2 an unchanged one; because changed is 0, the scope is
        // always compared here.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // The index adds 32 if changed or 16 if not, so a changed scope at an unchanged index
        // gives dirty 4 or 16 = 20.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if ((dirty and 0x93) != 146) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws IndexOutOfBoundsException for an index outside items, so callers must pass
            // indices of this same list.
            val staff = items[index]
            composer.startReplaceGroup(-567023756)

            composer.startReplaceGroup(-18288858)
            val staffChanged = composer.changed(staff)
            var onClick = composer.rememberedValue()
            // The remembered handler is reused while the same user is seen; a different user or a
            // still-empty slot creates a new StaffRowEditClick.
            if (staffChanged || onClick === Composer.Empty) {
                onClick = StaffRowEditClick(staff, selectedStaff)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()

            composer.startReplaceGroup(-18286860)
            // Uses or rather than || so both comparisons always run; the handler is rebuilt when
            // either the view model instance or the user changes.
            val salesChanged = composer.changedInstance(viewModel) or composer.changed(staff)
            var onViewSalesClick = composer.rememberedValue()
            if (salesChanged || onViewSalesClick === Composer.Empty) {
                onViewSalesClick = StaffRowSalesClick(viewModel, staff)
                composer.updateRememberedValue(onViewSalesClick)
            }
            composer.endReplaceGroup()

            StaffCard(
                staff,
                onClick as () -> Unit,
                onViewSalesClick as () -> Unit
            )
            // Closes the group opened before the two handler groups, keeping start and end calls
            // paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
