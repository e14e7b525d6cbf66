/*
 * Models the stages of a download as a closed set of states, so consumers can handle every case in
 * an exhaustive when expression.
 */
package uz.hyperteo.local.ar.utils

sealed class DownloadState {
    object Idle : DownloadState()

    data class Downloading(
        val progress: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val speedMbps: Double = 0.0,
        val etaSeconds: Long = 0L
    ) : DownloadState()

    /**
     * Keeps the byte counts so a paused download can still show how far it got.
     */
    data class Paused(
        val progress: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val reason: String = ""
    ) : DownloadState()

    object Completed : DownloadState()

    data class Error(val message: String) : DownloadState()
}
