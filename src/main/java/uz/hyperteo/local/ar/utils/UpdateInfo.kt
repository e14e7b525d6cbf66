/*
 * Holds update metadata for kotlinx.serialization; each field has a default, so input that lacks a
 * key still decodes.
 */
package uz.hyperteo.local.ar.utils

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class UpdateInfo(
    val version: String = "",
    val apk_url: String = "",
    val size: Long = 0,
    val size_formatted: String = "",
    val update_type: String = "ixtiyoriy",
    val force_type: String = "ixtiyoriy",
    val min_version: String = "0.0.0",
    val changelog_url: String = "",
    val uploaded_at: String = ""
) {
    /**
     * Excluded from serialization, so this stays null until code assigns it.
     */
    @Transient
    var releaseNotes: ReleaseNotes? = null
}
