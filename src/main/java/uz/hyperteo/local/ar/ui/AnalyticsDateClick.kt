/*
 * Click handler for a daily analytics row: it writes the row's date into shared state, then turns
 * on the detailed analysis view.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uz.hyperteo.local.ar.data.local.entity.DailyAnalyticsEntity

internal class AnalyticsDateClick(
    private val analytics: DailyAnalyticsEntity,
    private val selectedDate: MutableState<String>,
    private val showDetailedAnalysis: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Date(Long) reads the stored date as epoch milliseconds.
        selectedDate.value = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(analytics.date))
        showDetailedAnalysis.value = true
    }
}
