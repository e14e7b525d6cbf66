/*
 * Holds serializable release-notes content; every field defaults to empty, so missing keys still
 * decode.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseNotes(
    val title: String = "",
    val features: List<String> = emptyList(),
    val improvements: List<String> = emptyList(),
    val important: String = ""
)
