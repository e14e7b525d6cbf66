package uz.hyperteo.local.ar.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so this type is visible only inside this file.
 */
private data class SettingsCategory(
    val key: String,
    val icon: ImageVector,
    val title: String,
    val description: String,
    val color: Color
)
