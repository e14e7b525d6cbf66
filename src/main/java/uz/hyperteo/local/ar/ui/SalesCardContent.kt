/*
 * Renders one card row: a circular cart icon badged with the cart's line count, the discounted
 * cart total formatted in the cart currency, and a pay button. SalesCardContent keeps the states
 * it reads and is invoked as a composable. It hands the circle's contents and the button label to
 * the two top-level composables below. Reading State values during composition ties recomposition
 * to them, so a change to the cart list or to the discounted total redraws the badge or the
 * amount. The pay button only writes true into the shared dialog flag.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.cart.CartItem

// Card body showing the cart total and the button that opens the payment dialog.
internal class SalesCardContent(
    private val cartState: State<List<CartItem>>,
    private val formatMoney: (Double, String) -> String,
    private val cartCurrency: String,
    private val cartDiscountedTotalState: State<Double>,
    private val showPaymentDialogState: MutableState<Boolean>
) {
    /**
     * Invoked like a function, for example salesCardContent(this) inside a card's column; the
     * whole layout is built from the fields given at construction.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // SpaceBetween pushes the icon-and-total group to the start of the full-width row and the
        // pay button to its end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Surface fixes the circle at 48dp, the same as the button height, so both
                // ends of the row line up.
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    SalesCardContentSurfaceContent(cartState = cartState)
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.total_amount_label),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )

                    // Reading the state's value here makes this text recompose whenever the
                    // discounted total changes; formatMoney receives that discounted amount
                    // together with the currency held by the class.
                    Text(
                        text = formatMoney(cartDiscountedTotalState.value, cartCurrency),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            // remember keeps one lambda instance across recompositions, so the Button sees a
            // stable onClick.
            Button(
                onClick = remember {
                    {
                        // Sets the shared flag to true; nothing in this file sets it back to
                        // false.
                        showPaymentDialogState.value = true
                    }
                },
                modifier = Modifier.height(48.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                SalesCardContentButtonLabel()
            }
        }
    }
}

// The cart icon inside the card's circle, with the number of cart lines as its badge.
@Composable
internal fun SalesCardContentSurfaceContent(cartState: State<List<CartItem>>) {
    // fillMaxSize fills the 48dp circle, and center alignment places the badged icon in its
    // middle.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The badge counts list entries, so a cart list holding three CartItem objects shows 3,
        // whatever each entry contains.
        BadgedBox(badge = { Badge { Text(cartState.value.size.toString()) } }) {
            Icon(
                imageVector = Icons.Default.ShoppingCart,
                contentDescription = stringResource(R.string.cart),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }
}

// Label of the card's button that opens the payment dialog.
@Composable
internal fun SalesCardContentButtonLabel() {
    // Button's content lambda lays these three children out in a row, so the icon, the 8dp gap and
    // the label sit side by side; the icon has no content description because the label next to it
    // already names the action.
    Icon(Icons.Default.Payments, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.pay))
}
