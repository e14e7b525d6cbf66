/*
 * Builds a lazy-list item that shows storage usage inside a card. The card holds a bold title, an
 * internal-storage row, and then either an SD-card row or an error-coloured notice. The values
 * come from the StorageInfo passed at construction. invoke returns the composable lambda instead
 * of drawing it, so a caller can pass it straight to a lazy list item.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.StorageManager

internal class BackupStorageItem(
    private val storageInfo: StorageManager.StorageInfo
) {
    /**
     * There is no operator modifier here, so callers must write invoke() explicitly and cannot
     * call the instance like a function.
     */
    fun invoke() : @Composable LazyItemScope.() -> Unit = {
        ElevatedCard(
            Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.storage_info),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(12.dp))

                // StorageInfoItem takes a label, then used, then total; the SD-card row keeps the
                // same order.
                StorageInfoItem(stringResource(R.string.internal_storage), storageInfo.internalUsed, storageInfo.internalTotal)

                Spacer(Modifier.height(8.dp))

                // Without an SD card the external used and total values are never shown, and the
                // notice takes their place.
                if (storageInfo.isSdCardAvailable) {
                    StorageInfoItem(stringResource(R.string.sd_card), storageInfo.externalUsed, storageInfo.externalTotal)
                } else {
                    Text(
                        text = stringResource(R.string.sd_card_not_found),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
