/*
 * Renders an error panel inside a parent column, made of an icon, a message and a row of actions.
 * The icon and the set of buttons both depend on isNetworkError. Cancel is always offered, while
 * retry appears only for network errors, so a server error can only be dismissed. The caller owns
 * the flag, the text and both callbacks, and this composable keeps no state of its own.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

/**
 * Error state content (network vs server error).
 */
@Composable
internal fun ColumnScope.ServerMessagesErrorContent(
    errorText: String?,
    isNetworkError: Boolean,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Network errors get the Wi-Fi-off icon and any other error gets cloud-off. The null
        // contentDescription leaves the meaning to the text below it.
        Icon(
            imageVector = if (isNetworkError) Icons.Default.SignalWifiOff else Icons.Default.CloudOff,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A null errorText falls back to the generic error string resource.
        Text(
            text = errorText ?: stringResource(R.string.error),
            color = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Top alignment keeps both buttons' top edges level even if their heights differ.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = onDismiss) {
                Text(stringResource(R.string.common_cancel))
            }
            if (isNetworkError) {
                Button(onClick = onRetry) {
                    Text("Retry")
                }
            }
        }
    }
}
