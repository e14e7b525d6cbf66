/*
 * Immutable value holding update details; as a data class, it compares by field values.
 */
package uz.hyperteo.local.ar.data.repository

data class UpdateInfo(
    val latestVersion: String,
    val updateUrl: String,
    val updateSize: String,
    val isLatest: Boolean,
    val isForceUpdate: Boolean,
    val changelog: List<String>
)
