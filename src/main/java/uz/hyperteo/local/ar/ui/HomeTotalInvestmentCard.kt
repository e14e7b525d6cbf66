/*
 * Draws the home screen's total investment tile with the same FinancialWidget layout as the
 * expected income card, but it shows the balance's total investment with an account-balance icon
 * on the secondary container colors.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.utils.formatMoneyWithOptions

class HomeTotalInvestmentCard(
    private val balance: BalanceEntity?,
    private val currency: String,
    private val numberFormat: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FinancialWidget(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.total_investment),
            value = formatMoneyWithOptions(balance?.totalInvestment ?: 0.0, currency, numberFormat),
            icon = Icons.Default.AccountBalance,
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
        )
    }
}
