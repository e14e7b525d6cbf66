package uz.hyperteo.local.ar.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One card of the settings screen; its key names the sheet that a tap opens.
 */
internal data class SettingsCategory(
    val key: String,
    val icon: ImageVector,
    val title: String,
    val description: String,
    val color: Color
)
