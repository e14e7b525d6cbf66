/*
 * Keeps a user's plan limits and subscription settings in two StateFlows that UI code can observe
 * or query. checkLimits and getUserSubscription fill them with fixed maps, and the query methods
 * read those nested maps through safe casts. Each query falls back to the same numbers the loaders
 * write, so the answers are identical before and after loading.
 */
package uz.hyperteo.local.ar.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SubscriptionManager {
    /**
     * Holds "branches" and "products", each a map of Int "used" and "max"; null until checkLimits
     * runs.
     */
    private val _limits = MutableStateFlow<Map<String, Any>?>(null)
    val limits: StateFlow<Map<String, Any>?> = _limits

    private val _currentSubscription = MutableStateFlow<Map<String, Any>?>(null)
    val currentSubscription: StateFlow<Map<String, Any>?> = _currentSubscription

    /**
     * userId is not read; each call writes equal values, which StateFlow does not re-emit to
     * collectors.
     */
    suspend fun checkLimits(userId: Int): Boolean {
        // Local mock limits
        _limits.value = mapOf(
            "branches" to mapOf("used" to 0, "max" to 5),
            "products" to mapOf("used" to 0, "max" to 1000)
        )
        return true
    }

    suspend fun getUserSubscription(userId: Int): Boolean {
        _currentSubscription.value = mapOf(
            "archive_mode_enabled" to true,
            "data_retention_months" to 6
        )
        return true
    }

    fun canAddBranch(): Boolean {
        // Safe casts turn a null state, a missing key or a non-Int value into the defaults; e.g.
        // used 0 and max 5 gives true, while used 5 would give false.
        val branchesData = _limits.value?.get("branches") as? Map<*, *>
        val used = branchesData?.get("used") as? Int ?: 0
        val max = branchesData?.get("max") as? Int ?: 5
        return used < max
    }

    fun canAddProduct(): Boolean {
        val productsData = _limits.value?.get("products") as? Map<*, *>
        val used = productsData?.get("used") as? Int ?: 0
        val max = productsData?.get("max") as? Int ?: 1000
        return used < max
    }

    fun getBranchLimit(): Int {
        val branchesData = _limits.value?.get("branches") as? Map<*, *>
        return branchesData?.get("max") as? Int ?: 5
    }

    fun getProductLimit(): Int {
        val productsData = _limits.value?.get("products") as? Map<*, *>
        return productsData?.get("max") as? Int ?: 1000
    }

    fun getUsedBranches(): Int {
        val branchesData = _limits.value?.get("branches") as? Map<*, *>
        return branchesData?.get("used") as? Int ?: 0
    }

    fun getUsedProducts(): Int {
        val productsData = _limits.value?.get("products") as? Map<*, *>
        return productsData?.get("used") as? Int ?: 0
    }

    fun hasArchiveMode(): Boolean {
        return _currentSubscription.value?.get("archive_mode_enabled") as? Boolean ?: true
    }

    fun getDataRetentionMonths(): Int {
        return _currentSubscription.value?.get("data_retention_months") as? Int ?: 6
    }
}
