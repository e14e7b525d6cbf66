/*
 * Draws the trailing icons of the sales search field. The scanner icon sets showBarcodeScanner to
 * true, and the clear icon empties searchQuery. Both states are owned by the caller. Reading
 * searchQuery during composition makes the row recompose when the query changes, which adds or
 * removes the clear icon.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

/** Trailing actions of the search field: open the barcode scanner and, when there is a query, clear it. */
internal class SalesSearchTrailingIcons(
    private val showBarcodeScanner: MutableState<Boolean>,
    private val searchQuery: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The scanner button only raises the flag. The caller opens the scanner when it sees
            // the flag and is expected to reset it.
            IconButton(onClick = remember { { showBarcodeScanner.value = true } }) {
                Icon(Icons.Default.QrCodeScanner, contentDescription = null)
            }
            // The clear button exists only while the query is non-empty. For example, typing "a"
            // shows it, and clearing back to "" hides it on the next recomposition.
            if (searchQuery.value.isNotEmpty()) {
                IconButton(onClick = remember { { searchQuery.value = "" } }) {
                    Icon(Icons.Default.Clear, contentDescription = null)
                }
            }
        }
    }
}
