package uz.hyperteo.local.ar.data.local.entity

/**
 * Timestamp defaults to construction time in epoch milliseconds; isSynced starts false until
 * marked.
 */
data class ActivityLogEntity(
    val id: Long = 0,
    val userId: Int,
    val branchId: Int? = null,
    val action: String,
    val details: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false
)
