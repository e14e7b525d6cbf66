/*
 * Renders the analytics screen from the flows of a SalesViewModelLocal: daily summaries, the sales
 * list, products, store info and two rate values are collected as Compose state. From products and
 * sales it derives three remembered values: the products below a 10% margin, the total quantity
 * sold per product id, and up to ten best-selling products. The main list shows one card per daily
 * record. Tapping a card sets selectedDate and opens a sheet listing that day's sales. A second
 * sheet, whose flag is handed to the top bar actions, lists the low-margin products. From that
 * sheet a nested price sheet edits a product's sale price and writes it back through
 * viewModel.updateProduct.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.items
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.ui.viewmodel.SalesViewModelLocal
import uz.hyperteo.local.ar.utils.formatMoney
import uz.hyperteo.local.ar.utils.formatNumber
import uz.hyperteo.local.ar.utils.convertCurrency

/**
 * Analytics screen showing daily sales summaries, a detailed sales sheet
 * and an analysis of products with a low profit margin.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreenLocal(viewModel: SalesViewModelLocal) {
    // The flow is wrapped in remember keyed on viewModel, so collectAsState keeps collecting the
    // same flow object across recompositions while the view model stays the same.
    val dailyAnalyticsState = remember(viewModel) { viewModel.dailyAnalytics }.collectAsState(initial = emptyList())
    val dailyAnalyticsData by dailyAnalyticsState
    val storeInfo by viewModel.storeInfo.collectAsState(initial = null)
    // Every amount on this screen is shown in this currency; before storeInfo emits, or when it
    // emits null, the code falls back to "UZS".
    val baseCurrency = storeInfo?.currency ?: "UZS"
    // These initial values are used only until the view model's flows emit. The State objects
    // themselves are kept so they can be passed to analyticsDailyItem as well as read through the
    // delegates below.
    val exchangeRateUsdState = viewModel.exchangeRateUsd.collectAsState(initial = 12600.0)
    val exchangeRateRubState = viewModel.exchangeRateRub.collectAsState(initial = 140.0)
    val exchangeRateUsd by exchangeRateUsdState
    val exchangeRateRub by exchangeRateRubState
    // sales feeds soldCounts, bestSellingProducts and the detail sheet, so each new emission
    // recomputes those remembered values.
    val sales by remember(viewModel) { viewModel.sales }.collectAsState(initial = emptyList())
    val products by viewModel.products.collectAsState(initial = emptyList())
    
    // The MutableState object is kept alongside the delegate so analyticsTopBarActions can receive
    // it and write the flag that opens or closes the detail sheet.
    val showDetailedAnalysisState = remember { mutableStateOf(false) }
    var showDetailedAnalysis by showDetailedAnalysisState
    // Holds the tapped day as a "dd.MM.yyyy" string, or null when no day is chosen; the detail
    // sheet filters sales by comparing against this exact string.
    var selectedDate by remember { mutableStateOf<String?>(null) }
    
    // Unprofitable products analysis
    val showUnprofitableAnalysisState = remember { mutableStateOf(false) }
    var showUnprofitableAnalysis by showUnprofitableAnalysisState
    
    // Products whose margin is below 10%, least profitable first
    val unprofitableProducts = remember(products) {
        // Recomputed only when the products list changes. Products with a purchase price of zero
        // or less get a margin of 0.0, so they always land on this list. The sort key is absolute
        // profit per unit, not margin, so a product at profit -20 comes before one at +3.
        products
            .filter { product ->
                val profit = product.salePrice - product.purchasePrice
                // Example: purchase 100, sale 105 gives profit 5 and margin 5.0, which is below 10
                // and kept. Sale 110 gives margin 10.0, which is not below 10 and drops the
                // product.
                val margin = if (product.purchasePrice > 0) profit / product.purchasePrice * 100 else 0.0
                margin < 10.0
            }
            .sortedBy { it.salePrice - it.purchasePrice }
    }
    
    // Build sold counts map (product id -> total sold quantity)
    val soldCounts = remember(sales) {
        // Maps each product id to its total sold quantity across every sale. Example: sales of 2
        // and 3 for product id 7 give 7 → 5. Ids with no sales are absent, so readers fall back to
        // 0.0.
        sales.groupBy { it.productId }
            .mapValues { (_, sales) -> sales.sumOf { sale -> sale.quantity } }
    }
    
    // Best selling products (top 10)
    val bestSellingProducts = remember(sales, products) {
        // Sales are grouped by product, summed by quantity, and sorted descending, and only the
        // top 10 are kept. Groups whose product id is not in the current products list are dropped
        // before sorting, so the result only holds products that exist. Example: A sold 5 and B
        // sold 7 gives [B, A].
        sales
            .groupBy { it.productId }
            .map { (productId, sales) ->
                Triple(
                    products.find { product -> product.id == productId },
                    sales.sumOf { sale -> sale.quantity },
                    sales.sumOf { sale -> sale.totalPrice }
                )
            }
            .filter { item -> item.first != null }
            .sortedByDescending { item -> item.second }
            .take(10)
            .map { item -> item.first!! }
    }
    
    // The top bar receives both sheet-flag State holders, so its actions can open either sheet;
    // the body only shows the daily list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Analitika",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                },
                actions = { analyticsTopBarActions(showDetailedAnalysisState, showUnprofitableAnalysisState) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow
    ) { paddingValues ->
        Box {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // analyticsDailyItem receives the State holders rather than the plain values, so
                // it reads them itself when it composes.
                analyticsDailyItem(dailyAnalyticsState, baseCurrency, exchangeRateUsdState, exchangeRateRubState)
                
                item { Spacer(modifier = Modifier.height(8.dp)) }
                
                // One card per daily record, in the order the flow emits them. A tap formats the
                // record's date with the same pattern the detail sheet uses for sales, then raises
                // the sheet flag.
                items(dailyAnalyticsData) { analytics ->
                    DailyAnalyticsCard(
                        analytics = analytics,
                        baseCurrency = baseCurrency,
                        exchangeRateUsd = exchangeRateUsd,
                        exchangeRateRub = exchangeRateRub,
                        onClick = {
                            selectedDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                                .format(Date(analytics.date))
                            showDetailedAnalysis = true
                        }
                    )
                }
            }
        }
    }
    
    // Detailed Analysis Bottom Sheet
    if (showDetailedAnalysis) {
        // skipPartiallyExpanded makes the sheet open fully instead of stopping at half height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Closing the sheet also clears selectedDate, so the next time the sheet opens without a
        // tapped card it shows the unfiltered list.
        ModalBottomSheet(
            onDismissRequest = {
                showDetailedAnalysis = false
                selectedDate = null
            },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.primaryContainer
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Default.Analytics,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onPrimaryContainer
                            )
                        }
                    }
                    Column {
                        Text(
                            text = stringResource(R.string.detailed_analysis),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        
                        // The subtitle appears only when a day was chosen by tapping a card.
                        selectedDate?.let { date ->
                            Text(
                                text = date,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
                
                // With a day selected, every sale whose timestamp falls on that calendar day in
                // the device's default time zone is kept. Example: selectedDate "05.03.2024" keeps
                // a sale at 23:59 that day but not one at 00:01 the next day.
                val filteredSales = if (selectedDate != null) {
                    sales.filter { sale ->
                        // Compare the sale's formatted day with the selected day
                        // A new formatter is created for each sale because SimpleDateFormat is not
                        // thread-safe. The pattern must stay identical to the one used to set
                        // selectedDate, or no sale will ever match.
                        val saleDay = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                            .format(Date(sale.timestamp))
                        saleDay == selectedDate
                    }
                } else {
                    // Without a selected day, the sheet shows only the first 50 sales in the order
                    // the sales flow provides them.
                    sales.take(50)
                }
                LazyColumn(
                    modifier = Modifier.heightIn(max = 400.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each row looks up its product by id; a sale whose product is no longer in
                    // the list shows "-" as its name.
                    items(filteredSales) { sale ->
                        val product = products.find { it.id == sale.productId }
                        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(12.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(product?.name ?: "-", fontWeight = FontWeight.SemiBold)
                                    // The row adds the time of day to the date, using a separate
                                    // pattern from the day-matching one above.
                                    Text(
                                        text = "${sale.quantity} dona • ${SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(sale.timestamp))}",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                // sale.totalPrice is formatted with baseCurrency directly, with no
                                // call to convertCurrency as the daily cards make.
                                Text(
                                    text = formatMoney(sale.totalPrice, baseCurrency),
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The two buttons run the same handler: each hides the sheet and clears the
                    // selected day.
                    Button(
                        onClick = {
                            showDetailedAnalysis = false
                            selectedDate = null
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Yopish")
                    }
                    OutlinedButton(
                        onClick = {
                            showDetailedAnalysis = false
                            selectedDate = null
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Bekor qilish")
                    }
                }
            }
        }
    }

    // Unprofitable Products Analysis Bottom Sheet
    if (showUnprofitableAnalysis) {
        // Price fix bottom sheet state
        val priceFixProductState = remember { mutableStateOf<ProductEntity?>(null) }
        // Both this state and the price input are remembered inside the showUnprofitableAnalysis
        // branch. When that sheet closes they leave composition, so reopening starts with no
        // product chosen and an empty input.
        var priceFixProduct by priceFixProductState
        // This is filled with the suggested price when the edit button is pressed, so the field
        // opens prefilled.
        val newPriceInputState = remember { mutableStateOf("") }
        var newPriceInput by newPriceInputState

        // This sheet's state is separate from the detail sheet's, so the two sheets open and close
        // independently.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showUnprofitableAnalysis = false },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.errorContainer
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Default.TrendingDown,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onErrorContainer
                            )
                        }
                    }
                    Column {
                        Text(
                            text = "Foydasiz Mahsulotlar",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        
                        Text(
                            text = "10% dan kam foyda keltiruvchi mahsulotlar",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                
                // When no product is below the 10% margin, a confirmation message replaces the
                // summary, the best-seller preview and the list.
                if (unprofitableProducts.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Text(
                                text = "Barcha mahsulotlar yaxshi foyda keltiradi",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                } else {
                    // Summary card
                    val totalLoss = unprofitableProducts.sumOf { product ->
                        (product.salePrice - product.purchasePrice).coerceAtMost(0.0)
                    }
                    // totalLoss is computed just before this card and sums only negative per-unit
                    // profits, capped at zero each. Example: profits of 5, -20 and -3 give 0 - 20
                    // - 3 = -23, so the amount passed to formatMoney is zero or negative.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.ErrorOutline,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.error
                                )
                                // Shows the count of listed products, including those that still
                                // make a positive profit under 10%.
                                Text(
                                    text = "${unprofitableProducts.size} ta mahsulot",
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                            }
                            Text(
                                text = "Jami zarar: ${formatMoney(totalLoss, baseCurrency)}",
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                    
                    // Best-selling summary preview
                    if (bestSellingProducts.isNotEmpty()) {
                        // The preview is built from sales volume and does not depend on the
                        // low-margin list, so it can name products that are not on that list.
                        ElevatedCard(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.elevatedCardColors(
                                containerColor = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.5f)
                            )
                        ) {
                            Column(
                                modifier = Modifier.padding(12.dp)
                            ) {
                                Text(
                                    text = "Eng ko'p sotilgan",
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onTertiaryContainer
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                
                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    // Of the ten remembered best sellers, only the top three are
                                    // shown, each with its current sale price.
                                    bestSellingProducts.take(3).forEach { product ->
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween
                                        ) {
                                            Text(
                                                text = product.name,
                                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                            Text(
                                                text = formatMoney(product.salePrice, baseCurrency),
                                                fontWeight = FontWeight.Bold,
                                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    // heightIn caps the nested list at 420dp, so it scrolls inside the sheet
                    // rather than pushing the Close button off screen.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The margin uses the same formula as the filter above, so a product with
                        // a zero or negative purchase price shows 0.0 here too.
                        items(unprofitableProducts) { product ->
                            val margin = if (product.purchasePrice > 0) {
                                (product.salePrice - product.purchasePrice) / product.purchasePrice * 100
                            } else 0.0
                            // Suggested price: the 10% margin that takes the product off this list
                            ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                                // The arguments are the suggested price (purchase × 1.1; for
                                // example purchase 200 gives 220), the margin, the sold quantity
                                // (0.0 when absent from soldCounts), the currency and the per-unit
                                // profit. Both price-sheet State holders are passed so the content
                                // can set them. Its result is invoked with the card's ColumnScope
                                // receiver.
                                AnalyticsUnprofitableProductContent(product, product.purchasePrice * 1.1, margin, soldCounts[product.id] ?: 0.0,
                                    baseCurrency, product.salePrice - product.purchasePrice, priceFixProductState, newPriceInputState)(this)
                            }
                        }
                    }
                }
                
                // Only closes the low-margin sheet; the remembered price state inside this branch
                // is discarded with it.
                Button(
                    onClick = { showUnprofitableAnalysis = false },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Yopish")
                }
            }
        }

        // Price fix bottom sheet UI
        if (priceFixProduct != null) {
            // The price sheet composes only while a product is chosen and the low-margin flag is
            // still true, because it sits inside that flag's branch.
            val priceSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // Dismissing clears the chosen product, which removes this sheet; the typed input
            // stays in newPriceInput until the outer sheet closes.
            ModalBottomSheet(
                onDismissRequest = { priceFixProduct = null },
                sheetState = priceSheetState,
                containerColor = MaterialTheme.colorScheme.surface
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp)
                        .padding(bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = "Narxni o'zgartirish: ${priceFixProduct!!.name}",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    
                    Text(
                        text = "Joriy sotuv narxi: ${formatMoney(priceFixProduct!!.salePrice, baseCurrency)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    OutlinedTextField(
                        value = newPriceInput,
                        onValueChange = { newPriceInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Yangi sotuv narxi") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal
                        ),
                        shape = RoundedCornerShape(12.dp)
                    )

                    // newPrice is null for empty or unparsable input; that null both hides the
                    // margin preview and disables Save.
                    val newPrice = newPriceInput.toDoubleOrNull()
                    // Example: purchase 100 and input "120" give (120 - 100) / 100 × 100 = 20.0.
                    val newMargin = if (newPrice != null) {
                        (newPrice - (priceFixProduct?.purchasePrice ?: 0.0)) / (priceFixProduct?.purchasePrice ?: 1.0) * 100
                    } else 0.0

                    // The preview is shown only for a positive purchase price, matching the cases
                    // where the list computes a real margin. Its colour switches at 10, the same
                    // threshold that puts a product on the list.
                    if (newPrice != null && priceFixProduct!!.purchasePrice > 0) {
                        Text(
                            text = "Yangi foyda: ${String.format("%.1f", newMargin)}%",
                            color = if (newMargin >= 10) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    // Save is enabled only for a parsed price above zero; the handler checks the
                    // same condition again before writing.
                    Button(
                        enabled = newPrice != null && newPrice > 0,
                        onClick = {
                            if (newPrice != null && newPrice > 0) {
                                // The copy changes only salePrice and updatedAt. Clearing
                                // priceFixProduct afterwards closes this sheet, and the list
                                // recomputes when the products flow emits the changed product.
                                viewModel.updateProduct(priceFixProduct!!.copy(salePrice = newPrice, updatedAt = System.currentTimeMillis()))
                                priceFixProduct = null
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Saqlash")
                    }

                    TextButton(
                        onClick = { priceFixProduct = null },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Bekor qilish")
                    }
                }
            }
        }
    }
}

/**
 * Shows one daily record as a tappable card: the date, the record's own currency as a chip, totals
 * converted into baseCurrency, and the split by payment type.
 */
@Composable
fun DailyAnalyticsCard(
    analytics: DailyAnalyticsEntity,
    baseCurrency: String,
    exchangeRateUsd: Double,
    exchangeRateRub: Double,
    onClick: () -> Unit = {}
) {
    // If formatting the date throws, the card shows the raw numeric value of analytics.date
    // instead.
    val dateStr = try {
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(analytics.date))
    } catch (e: Exception) {
        analytics.date.toString()
    }
    
    // Convert amounts to base currency
    val convertedTotalSales = convertCurrency(analytics.totalSales, analytics.currency, baseCurrency, exchangeRateUsd, exchangeRateRub)
    // Each amount goes through convertCurrency from the record's currency to baseCurrency with
    // both rates, so days stored in different currencies show in one unit.
    val convertedTotalProfit = convertCurrency(analytics.totalProfit, analytics.currency, baseCurrency, exchangeRateUsd, exchangeRateRub)
    val convertedCashSales = convertCurrency(analytics.cashSales, analytics.currency, baseCurrency, exchangeRateUsd, exchangeRateRub)
    val convertedCardSales = convertCurrency(analytics.cardSales, analytics.currency, baseCurrency, exchangeRateUsd, exchangeRateRub)
    val convertedDebtSales = convertCurrency(analytics.debtSales, analytics.currency, baseCurrency, exchangeRateUsd, exchangeRateRub)
    
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = dateStr,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The chip's onClick is empty, so it only labels the record's original currency;
                // taps on the card itself go to onClick.
                AssistChip(
                    onClick = { },
                    label = { Text(analytics.currency) },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                )
            }
            
            HorizontalDivider()
            
            // Main Analytics Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                AnalyticsItem("Sotuv", formatNumber(convertedTotalSales), baseCurrency)
                AnalyticsItem("Foyda", formatNumber(convertedTotalProfit), baseCurrency)
                // The product count is formatted without conversion and labelled "dona" instead of
                // a currency.
                AnalyticsItem("Mahsulot", formatNumber(analytics.totalProductsSold), "dona")
            }
            
            HorizontalDivider()
            
            // Payment types
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The three payment amounts use the converted values, each drawn in its own theme
                // colour.
                PaymentTypeItem(
                    "Naqd",
                    formatNumber(convertedCashSales),
                    MaterialTheme.colorScheme.tertiary
                )
                PaymentTypeItem(
                    "Karta",
                    formatNumber(convertedCardSales),
                    MaterialTheme.colorScheme.primary
                )
                PaymentTypeItem(
                    "Qarz",
                    formatNumber(convertedDebtSales),
                    MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

/**
 * Stacks a bold value over a "label (currency)" caption, centred in its column.
 */
@Composable
fun AnalyticsItem(label: String, value: String, currency: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "$label ($currency)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Stacks a value drawn in the given colour over a plain label, for the payment-type row.
 */
@Composable
fun PaymentTypeItem(label: String, value: String, color: Color) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
