/*
 * Draws a centered placeholder column whose content depends on one check: whether products is
 * empty. An empty list gives the no_products_yet title, the start hint and a button that sets the
 * shared add-dialog flag. A non-empty list gives the nothing_found title, the search hint and no
 * button. The list is read only for emptiness, so the caller decides when this placeholder appears
 * at all.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.ProductEntity

@Composable
internal fun ProductEmptyState(
    products: List<ProductEntity>,
    showAddDialog: MutableState<Boolean>
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The icon has a null description, so it is decorative, and it is drawn at half the
        // onSurfaceVariant alpha so that it sits behind the text.
        Icon(Icons.Default.Inventory2, null, Modifier.size(72.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
        Text(stringResource(if (products.isEmpty()) R.string.no_products_yet else R.string.nothing_found), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(
            if (products.isEmpty()) stringResource(R.string.start_products_hint) else stringResource(R.string.no_search_results_hint),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // When products are present this state means nothing matched, so no add button is offered;
        // tapping the button only sets showAddDialog to true for the caller to react to.
        if (products.isEmpty()) {
            Button(onClick = { showAddDialog.value = true }, shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Default.Add, null); Spacer(Modifier.width(8.dp)); Text("Добавить первый товар")
            }
        }
    }
}
