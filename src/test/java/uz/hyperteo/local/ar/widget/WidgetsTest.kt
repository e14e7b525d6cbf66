/*
 * Checks the two home-screen widgets. First it queries the package for APPWIDGET_UPDATE receivers
 * carrying provider metadata. Then it writes a balance row and three products, places each widget
 * through Robolectric's ShadowAppWidgetManager and reads the inflated TextViews once the update
 * finishes. When the "shots" property is set, each widget view is shown in a bare activity and
 * saved as a PNG.
 */
package uz.hyperteo.local.ar.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.BalanceEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.idleUntil
import uz.hyperteo.local.ar.screenshot
import uz.hyperteo.local.ar.text

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    private val dao = app.repository.dao
    /**
     * The shadow creates widget instances and returns the view inflated for each id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** Places a widget as the launcher does (which calls onUpdate) and waits for [id] to read [expected] and the update time, set last, to show. */
    private fun place(provider: Class<out android.appwidget.AppWidgetProvider>, layout: Int, id: Int, expected: String): Int {
        val widgetId = widgets.createWidget(provider, layout)
        // The update time is set last, so a non-empty value means every field is filled.
        idleUntil { textIn(widgetId, id) == expected && textIn(widgetId, R.id.widget_update_time).isNotEmpty() }
        return widgetId
    }

    /**
     * The !! fails the test if the layout lacks the requested view id.
     */
    private fun textIn(widgetId: Int, id: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()

    @Test
    fun bothWidgetsAreDeclaredAndFillFromTheDatabase() = runBlocking<Unit> {
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        // GET_META_DATA fills metaData, and getInt returns 0 when the provider key is absent, so
        // only receivers with a provider resource pass the filter.
        val receivers = app.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)
        assertEquals(setOf(FinancialReportWidget::class.java.name, LowStockWidget::class.java.name),
            receivers.filter { it.activityInfo.metaData.getInt("android.appwidget.provider") != 0 }.map { it.activityInfo.name }.toSet())

        // Waits until the balance flow emits a row before the test values are written.
        dao.getBalance().filterNotNull().first()
        // The 0.4 of net profit is dropped on screen: 1,234,567.4 shows as "1 234 567".
        dao.insertBalance(BalanceEntity(recoveredInvestment = 250_000.0, netProfit = 1_234_567.4, expectedRevenue = 80_000.0))
        // The quantities 2, 0 and 40 give two low items, one empty one, and "Tuz" as the
        // least-stocked product.
        listOf(Triple(1, "Non", 2.0), Triple(2, "Tuz", 0.0), Triple(3, "Un", 40.0)).forEach { (id, name, qty) ->
            dao.insertProduct(ProductEntity(id = id, name = name, barcode = null, purchasePrice = 1.0, salePrice = 2.0,
                quantity = qty, category = null, createdAt = 0, updatedAt = 0))
        }

        val som = text(R.string.currency_som)
        val report = place(FinancialReportWidget::class.java, R.layout.financial_report_widget, R.id.widget_net_profit,
            "${text(R.string.net_profit)}: 1 234 567 $som")
        assertEquals("${text(R.string.total_income)}: 250 000 $som", textIn(report, R.id.widget_total_sales))
        assertEquals("${text(R.string.expected_income)}: 80 000 $som", textIn(report, R.id.widget_expected_revenue))

        // "Low" counts every product at or under its minimum (5), the empty one too.
        val stock = place(LowStockWidget::class.java, R.layout.low_stock_widget, R.id.widget_low_stock_count,
            "${text(R.string.low_stock_title)}: 2")
        assertEquals("${text(R.string.out_of_stock)}: 1", textIn(stock, R.id.widget_out_of_stock_count))
        assertEquals(text(R.string.widget_least_stock, "Tuz"), textIn(stock, R.id.widget_top_product))

        System.getProperty("shots")?.let { dir ->
            listOf(report to "widget_report", stock to "widget_low_stock").forEach { (widgetId, name) ->
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                // The activity hosts the widget's view, and idleUntil waits for layout to give it
                // a non-zero width before the screenshot.
                val view = widgets.getViewFor(widgetId)
                activity.setContentView(view)
                idleUntil { view.width > 0 }
                screenshot(activity, "$dir/$name.png")
            }
        }
    }
}
