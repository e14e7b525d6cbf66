/*
 * Pairs a terms section's title and content with an icon given as a composable lambda.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.Composable

data class TermsSection(
    val icon: @Composable () -> Unit,
    val title: String,
    val content: String
)
