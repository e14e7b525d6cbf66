/*
 * Builds the text of a home-screen widget from the database's balance record and pushes it to
 * every widget instance the system asks to refresh. Each refresh, whether it comes from a routine
 * update or a size or options change, starts a coroutine on the shared background scope. That
 * coroutine reads and formats the amounts on the IO dispatcher, then builds and applies the views
 * on the main thread. If reading fails, placeholder dashes are shown instead of amounts, so the
 * widget is still redrawn.
 */
package uz.hyperteo.local.ar.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.utils.formatChunked

class FinancialReportWidget : AppWidgetProvider() {

    /**
     * The supervisor job keeps one failed update coroutine from cancelling the updates of other
     * widget instances started on this scope.
     */
    private val widgetScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("FinancialReportWidget", "onUpdate called for ${appWidgetIds.size} widgets")
        // Each id gets its own coroutine, so instances may finish in any order.
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A resize or options change re-renders the same content; nothing here depends on the new
        // size.
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        widgetScope.launch {
            // fetchData catches its own exceptions, so this always yields a WidgetData, possibly
            // with dashes.
            val data = fetchData(context)
            withContext(Dispatchers.Main) {
                try {
                    val views = RemoteViews(context.packageName, R.layout.financial_report_widget)
                    
                    views.setTextViewText(R.id.widget_net_profit, data.netProfit)
                    views.setTextViewText(R.id.widget_total_sales, data.totalSales)
                    views.setTextViewText(R.id.widget_expected_revenue, data.expectedRevenue)
                    
                    // The shown time is when the views are built, not when the balance was stored.
                    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                    views.setTextViewText(R.id.widget_update_time, context.getString(R.string.widget_updated_at, sdf.format(Date())))

                    // Click intent
                    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (intent != null) {
                        // Using the widget id as the request code keeps a separate PendingIntent
                        // per instance, and FLAG_UPDATE_CURRENT replaces an existing one's intent
                        // rather than reusing the old one.
                        val pendingIntent = PendingIntent.getActivity(
                            context, appWidgetId, intent, 
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
                    }

                    appWidgetManager.updateAppWidget(appWidgetId, views)
                    Log.d("FinancialReportWidget", "Widget $appWidgetId updated successfully")
                } catch (e: Exception) {
                    Log.e("FinancialReportWidget", "Error updating widget $appWidgetId", e)
                }
            }
        }
    }

    private suspend fun fetchData(context: Context): WidgetData = withContext(Dispatchers.IO) {
        try {
            AppDatabaseCompanion.init(context)
            val db = AppDatabaseCompanion.getInstance()
            // firstOrNull takes only the flow's first emission and stops collecting; if the flow
            // completes empty, every amount falls back to 0.
            val balance = db.marketDao().getBalance().firstOrNull()

            WidgetData(
                netProfit = "${context.getString(R.string.net_profit)}: ${formatAmount(context, balance?.netProfit ?: 0.0)}",
                totalSales = "${context.getString(R.string.total_income)}: ${formatAmount(context, balance?.recoveredInvestment ?: 0.0)}",
                expectedRevenue = "${context.getString(R.string.expected_income)}: ${formatAmount(context, balance?.expectedRevenue ?: 0.0)}"
            )
        } catch (e: Exception) {
            Log.e("FinancialReportWidget", "Error fetching data", e)
            WidgetData(
                "${context.getString(R.string.net_profit)}: —",
                "${context.getString(R.string.total_income)}: —",
                "${context.getString(R.string.expected_income)}: —"
            )
        }
    }

    private fun formatAmount(context: Context, amount: Double): String {
        // rint rounds halves to the even neighbour: 2.5 becomes 2, 3.5 becomes 4 and -1.5 becomes
        // -2, before conversion to a whole number.
        val roundedAmount = Math.rint(amount).toLong()
        return "${formatChunked(roundedAmount)} ${context.getString(R.string.currency_som)}"
    }

    /**
     * Holds complete label-plus-amount strings, ready to be set directly on the text views.
     */
    data class WidgetData(
        val netProfit: String,
        val totalSales: String,
        val expectedRevenue: String
    )
}
