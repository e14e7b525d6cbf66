/*
 * Holds a serializable changelog reply, with optional parsed release notes.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode.
 */
@Serializable
data class ChangelogResponse(
    val success: Boolean = false,
    val changelog: String = "",
    val changelog_url: String = "",
    val parsed: ReleaseNotes? = null
)
