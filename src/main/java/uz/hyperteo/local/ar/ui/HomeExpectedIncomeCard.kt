/*
 * Draws the home screen's expected income tile: a full-width FinancialWidget that shows the
 * balance's expected revenue, formatted with the given currency and number format, on secondary
 * and onSecondary colors.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions

/**
 * The inputs are fixed when the card is built, so new balance or format settings need a new
 * instance.
 */
class HomeExpectedIncomeCard(
    private val balance: BalanceEntity?,
    private val currency: String,
    private val numberFormat: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FinancialWidget(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.expected_income),
            value = formatMoneyWithOptions(balance?.expectedRevenue ?: 0.0, currency, numberFormat),
            icon = Icons.Default.Schedule,
            containerColor = MaterialTheme.colorScheme.secondary,
            contentColor = MaterialTheme.colorScheme.onSecondary
        )
    }
}
