/*
 * Supplies the flash toggle's icon as a composable lambda object, reading the shared MutableState
 * inside invoke so Compose redraws it when the flag changes.
 */
package uz.hyperteo.local.ar.camera

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

/**
 * Flash icon content: yellow "flash on" icon while the flash is enabled, white "flash off" otherwise.
 */
internal class CaptureFlashIcon(
    private val isFlashOn: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // True gives FlashOn tinted yellow and false gives FlashOff tinted white; the content
        // description is the same string either way.
        Icon(
            imageVector = if (isFlashOn.value) Icons.Default.FlashOn else Icons.Default.FlashOff,
            contentDescription = stringResource(R.string.flash),
            tint = if (isFlashOn.value) Color.Yellow else Color.White
        )
    }
}
