/*
 * Renders the inside of a button row: a small spinner while the shared checking flag is true,
 * otherwise a fixed text label.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TransferSheetStatusButtonContent(
    private val isCheckingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // The flag's value is read during composition, so changing it redraws this content.
        if (isCheckingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Holatni tekshirish")
        }
    }
}
