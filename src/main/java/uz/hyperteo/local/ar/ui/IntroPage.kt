/*
 * Holds the icon, title and description shown on one intro page.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class IntroPage(
    val icon: ImageVector,
    val title: String,
    val description: String
)
