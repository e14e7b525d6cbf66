/*
 * Fills a home-screen widget with how many products are low on stock or out of stock in the local
 * database, the name of the first low-stock product, and the refresh time. Each update request
 * reads both lists once on an IO coroutine, builds one WidgetData, and pushes the same content to
 * every widget id it was given.
 */
package uz.hyperteo.local.ar.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import uz.hyperteo.local.ar.AppDatabaseCompanion
import uz.hyperteo.local.ar.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LowStockWidget : AppWidgetProvider() {

    data class WidgetData(
        val lowStockCount: Int,
        val outOfStockCount: Int,
        val topLowStockProduct: String
    )

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        /**
         * onUpdate returns at once, and the database read and view pushes run later on an IO
         * thread, so all ids show one shared snapshot.
         */
        CoroutineScope(Dispatchers.IO).launch {
            val data = fetchData(context)
            for (appWidgetId in appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId, data)
            }
        }
    }

    private suspend fun fetchData(context: Context): WidgetData {
        return withContext(Dispatchers.IO) {
            try {
                // init runs before getInstance on every fetch, so the widget does not depend on
                // other app code having set up the database first.
                AppDatabaseCompanion.init(context)
                val dao = AppDatabaseCompanion.getInstance().marketDao()

                // firstOrNull takes only each flow's first emission, making this a one-shot read
                // rather than a subscription; a flow that emits nothing counts as 0.
                val lowProducts = dao.getLowStockProducts(null).firstOrNull()
                val outProducts = dao.getOutOfStockProducts(null).firstOrNull()

                val lowCount = lowProducts?.size ?: 0
                val outCount = outProducts?.size ?: 0
                // If the low-stock list is [A, B], the count is 2 and the top product is A; an
                // empty or missing list gives the dash.
                val topProduct = lowProducts?.firstOrNull()?.name ?: "—"

                WidgetData(lowCount, outCount, topProduct)
            } catch (e: Exception) {
                // Any failure still yields zeros and a dash, so the widget is redrawn rather than
                // left stale.
                WidgetData(0, 0, "—")
            }
        }
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        data: WidgetData
    ) {
        val views = RemoteViews(context.packageName, R.layout.low_stock_widget)

        views.setTextViewText(
            R.id.widget_low_stock_count,
            "${context.getString(R.string.low_stock_title)}: ${data.lowStockCount}"
        )
        views.setTextViewText(
            R.id.widget_out_of_stock_count,
            "${context.getString(R.string.out_of_stock)}: ${data.outOfStockCount}"
        )
        views.setTextViewText(
            R.id.widget_top_product,
            context.getString(R.string.widget_least_stock, data.topLowStockProduct)
        )
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        views.setTextViewText(
            R.id.widget_update_time,
            context.getString(R.string.widget_updated_at, timeFormat.format(Date()))
        )

        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget one shared PendingIntent;
            // without a launch intent the widget has no tap action.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        }

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
