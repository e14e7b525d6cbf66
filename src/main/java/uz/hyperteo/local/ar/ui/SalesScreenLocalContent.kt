/*
 * Builds the sales screen from state that the caller creates and passes in, and draws it when
 * invoked with scaffold padding. State fields such as the cart, the promotions and the work hours
 * are read during composition, so the screen recomposes when they change. MutableState fields such
 * as the search text and the sheet, dialog and scanner flags are written here and read by the
 * caller, which shows or hides the matching UI. Drawing of summary rows, product rows and the cart
 * card body is handed to TodaySummary, ProductItemsContent and SalesCardContent. isKassaOpen is a
 * plain Boolean, so the lock layer only changes when the caller passes a new value.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.cart.CartItem
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.data.local.entity.ProductVariantEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionEntity
import uz.hyperteo.local.ar.data.local.entity.PromotionProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal

// Scaffold content of the sales screen: today's summary, search, product list,
// cart card and the overlay shown while the register is closed.
internal class SalesScreenLocalContent(
    private val isKassaOpen: Boolean,
    private val displayedProducts: List<ProductEntity>,
    private val allVariants: State<List<ProductVariantEntity>>,
    private val activePromotions: State<List<PromotionEntity>>,
    private val allPromotionProducts: State<List<PromotionProductEntity>>,
    private val cart: State<List<CartItem>>,
    private val viewModel: SalesViewModelLocal,
    private val formatMoney: (Double, String) -> String,
    private val todayAmount: Double,
    private val todaySales: DailyAnalyticsEntity,
    private val baseCurrency: String,
    private val vsYesterdayPercent: Double,
    private val todayTransactions: Int,
    private val todayDebtAmount: Double,
    private val searchQuery: MutableState<String>,
    private val showBarcodeScanner: MutableState<Boolean>,
    private val showPaymentDialog: MutableState<Boolean>,
    private val selectedVariantForBarcode: MutableState<ProductVariantEntity?>,
    private val showVariantBarcodeScanner: MutableState<Boolean>,
    private val showCartSheet: MutableState<Boolean>,
    private val cartCurrency: String,
    private val cartDiscountedTotal: State<Double>,
    private val workStartMinutes: State<Int>,
    private val workEndMinutes: State<Int>,
    private val kassaManuallyClosed: MutableState<Boolean>,
    private val showDailyResultsSheet: MutableState<Boolean>
) {
    /**
     * Lets the caller use an instance like a composable function, as
     * SalesScreenLocalContent(...)(paddingValues). Each call lays out one Box that holds the main
     * column first and, while the register is closed, the lock layer second.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Box stacks its children in the order they are written. The lock layer comes after the
        // column so it is drawn on top; moving it above the column would put it underneath, and
        // the column would stay usable.
        Box(modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The list, or the empty-state box, is the only child with weight(1f). It takes
            // whatever height the summary, the search field and the cart card leave, so the cart
            // card stays pinned at the bottom and never scrolls away.
            Column(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Today Sales Summary
                Surface(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                ) {
                    // Arguments are passed by position, and todayAmount, vsYesterdayPercent and
                    // todayDebtAmount are all Double. Swapping any two of them would still compile
                    // but would show the wrong figures.
                    TodaySummary(
                        formatMoney,
                        todayAmount,
                        todaySales,
                        baseCurrency,
                        vsYesterdayPercent,
                        todayTransactions,
                        todayDebtAmount
                    )
                }

                // Search Bar with Material Design 3 styling
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .height(64.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                    ),
                    placeholder = {
                        Text(
                            text = androidx.compose.ui.res.stringResource(R.string.search_product),
                            color = MaterialTheme.colorScheme.primary
                        )
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                    },
                    trailingIcon = {
                        SalesSearchTrailingIcons(showBarcodeScanner, searchQuery)()
                    },
                    singleLine = true
                )

                // Products List
                if (displayedProducts.isEmpty()) {
                    // The empty state fills the same weighted slot the list would use, so the cart
                    // card keeps its place at the bottom whether or not a search finds anything.
                    Box(
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The icon is decorative and its contentDescription is null, so screen
                            // readers announce only the message text below it.
                            Icon(
                                imageVector = Icons.Default.Inbox,
                                contentDescription = null,
                                modifier = androidx.compose.ui.Modifier.size(64.dp),
                                tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.4f)
                            )
                            // This one message covers both an empty catalog and a search that
                            // matches nothing, because only displayedProducts is checked.
                            Text(
                                text = androidx.compose.ui.res.stringResource(R.string.no_product_found),
                                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                } else {
                    // LazyColumn composes only the rows on screen. This keeps a long product list
                    // cheap even though every row reads several shared states.
                    LazyColumn(
                        modifier = androidx.compose.ui.Modifier
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Rows are keyed by product id, so row state and scroll position follow a
                        // product when a search filters or reorders the list. Compose rejects
                        // duplicate keys, so the ids in displayedProducts must be unique. Each row
                        // builds a new ProductItemsContent with the whole list and its index and
                        // invokes it with the item scope, so the row picks its own product by
                        // index.
                        items(
                            count = displayedProducts.size,
                            key = { idx -> displayedProducts[idx].id }
                        ) { idx ->
                            ProductItemsContent(
                                items = displayedProducts,
                                allPromotionProductsState = allPromotionProducts,
                                activePromotionsState = activePromotions,
                                viewModel = viewModel,
                                allVariantsState = allVariants,
                                cartState = cart,
                                showPaymentDialogState = showPaymentDialog,
                                selectedVariantForBarcodeState = selectedVariantForBarcode,
                                showVariantBarcodeScannerState = showVariantBarcodeScanner
                            )(this, idx, currentComposer, 0)
                        }
                    }
                }

                // Cart summary card
                if (cart.value.isNotEmpty()) {
                // Reading cart.value here subscribes this composition to the cart, so the card
                // appears with the first item and disappears when the cart is emptied. A tap
                // anywhere on the card only sets showCartSheet; the caller is the one that opens
                // the sheet.
                ElevatedCard(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .clickable { showCartSheet.value = true },
                    shape = RoundedCornerShape(20.dp),
                    elevation = CardDefaults.elevatedCardElevation(defaultElevation = 4.dp)
                ) {
                        // The card body runs in the card's ColumnScope. It receives
                        // showPaymentDialog so it can start payment without going through the cart
                        // sheet. Totals come from cartDiscountedTotal rather than being worked out
                        // from the cart here.
                        SalesCardContent(
                            cartState = cart,
                            formatMoney = formatMoney,
                            cartCurrency = cartCurrency,
                            cartDiscountedTotalState = cartDiscountedTotal,
                            showPaymentDialogState = showPaymentDialog
                        )(this)
                    }
                }
            }

            // Kassa yopiq bo'lsa — qotib qoladigan lock overlay; ichkariga kirib bo'lmaydi
            if (!isKassaOpen) {
                // remember keeps one interaction source across recompositions for as long as the
                // lock layer stays composed. A new source on every frame would reset its
                // interaction tracking.
                val interactionSource = remember { MutableInteractionSource() }
                // The layer fills the whole Box and paints an opaque background, which hides the
                // sales content. Its clickable has an empty handler and no indication, so taps are
                // consumed without a ripple and never reach the search field, list or cart card
                // beneath it.
                Box(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { },
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = androidx.compose.ui.Modifier.padding(24.dp)
                    ) {
                        // RoundedCornerShape(50) sets each corner to 50 percent of the size, so
                        // this 80 dp square becomes a circle around the 40 dp lock icon.
                        Surface(
                            modifier = androidx.compose.ui.Modifier.size(80.dp),
                            shape = RoundedCornerShape(50),
                            color = MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            // Centering the icon inside the circle needs this inner Box, because
                            // Surface places its content at the top-left.
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    imageVector = Icons.Default.Lock,
                                    contentDescription = null,
                                    modifier = androidx.compose.ui.Modifier.size(40.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        // The same heading is shown whether the register closed because of work
                        // hours or because of a manual close.
                        Text(
                            text = androidx.compose.ui.res.stringResource(R.string.cash_register_closed),
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        // Both work-hour bounds are read from State, so the text updates if the
                        // hours change while the layer is showing. Each minute value is turned
                        // into text by formatWorkMinutes before being put into the string
                        // resource.
                        Text(
                            text = androidx.compose.ui.res.stringResource(
                                R.string.work_hours_info,
                                formatWorkMinutes(workStartMinutes.value),
                                formatWorkMinutes(workEndMinutes.value)
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The reopen button appears only for a manual close. Clearing the flag
                        // does not remove the layer by itself: the layer goes away only when this
                        // class is given a true isKassaOpen.
                        if (kassaManuallyClosed.value) {
                            // The button fills the column width, which lines it up with the
                            // daily-results button below it.
                            Button(
                                onClick = { kassaManuallyClosed.value = false },
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text(androidx.compose.ui.res.stringResource(R.string.open_cash_register))
                            }
                        }
                        // Daily results can be opened whatever the reason for the close. This
                        // button is the only action on the layer apart from reopening after a
                        // manual close.
                        OutlinedButton(
                            onClick = { showDailyResultsSheet.value = true },
                            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            // The label reuses the title string of the daily results sheet, so the
                            // button and the sheet heading always match.
                            Text(androidx.compose.ui.res.stringResource(R.string.daily_results_title))
                        }
                    }
                }
            }
        }
    }
}
