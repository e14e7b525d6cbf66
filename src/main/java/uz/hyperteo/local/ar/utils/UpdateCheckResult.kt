/*
 * Outcomes of an update check; only UpdateAvailable carries data.
 */
package uz.hyperteo.local.ar.utils

sealed class UpdateCheckResult {
    data class UpdateAvailable(val info: UpdateInfo) : UpdateCheckResult()
    object NoUpdate    : UpdateCheckResult()
    object ServerError : UpdateCheckResult()
}
