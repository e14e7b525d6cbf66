/*
 * Coroutine body that stores the exchange rate mode in preferences: "auto" when the flag is set,
 * "manual" otherwise.
 */
package uz.hyperteo.local.ar.ui

import kotlinx.coroutines.CoroutineScope
import uz.hyperteo.local.ar.utils.AppPreferences

internal class ExchangeRateModeUpdate(
    private val appPreferences: AppPreferences,
    private val auto: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appPreferences.setExchangeRateMode(if (auto) "auto" else "manual")
    }
}
