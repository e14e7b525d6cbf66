/*
 * Draws an outlined top bar button that sets the shared showDailyResultsSheet state to true.
 * Whatever composable reads that state shows the sheet, and closing it means setting the state
 * back to false.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Top app bar action that opens the daily results sheet. */
internal class SalesDailyResultsButton(
    private val showDailyResultsSheet: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // remember keeps one click lambda across recompositions. It holds the state object rather
        // than its value, so each click still writes the current state.
        OutlinedButton(
            onClick = remember { { showDailyResultsSheet.value = true } },
            modifier = Modifier.padding(end = 8.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            // The button's label is a fixed, untranslated string.
            Text("Kunlik natijalar")
        }
    }
}
