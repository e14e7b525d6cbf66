/*
 * A reusable top-bar navigation icon as a composable function object: invoking it draws an
 * arrow-back icon button that calls the onBack given at construction, labelled with the localized
 * "back" text.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

// The back button of a top bar, first the app info screen's
internal class TopBarBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
    }
}
