/*
 * Row content for the save button. It shows a progress spinner while isSaving is true and a save
 * icon with a label otherwise; reading the state here makes the content recompose when the flag
 * changes.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import uz.hyperteo.local.ar.R

internal class StoreSettingsSaveButtonContent(
    private val isSaving: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (isSaving.value) {
            // The spinner is held at 24dp and tinted onPrimary, the theme colour meant for content
            // on primary surfaces.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            // The description is null because the text beside the icon already labels the button;
            // the end padding separates the icon from the text.
            Icon(
                Icons.Default.Save,
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp)
            )
            Text(stringResource(R.string.save))
        }
    }
}
