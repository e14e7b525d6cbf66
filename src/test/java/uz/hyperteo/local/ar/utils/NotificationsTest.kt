/*
 * Covers two notification paths. NotificationHelper posts system notifications, which are read
 * back through Robolectric's shadow of Android's NotificationManager. The app's own
 * NotificationManager, imported as NotificationCentre to avoid the name clash, builds in-app
 * alerts from product and debtor lists and remembers what it has already reported.
 */
package uz.hyperteo.local.ar.utils

import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.hyperteo.local.ar.MyMarketApplication
import uz.hyperteo.local.ar.R
import uz.hyperteo.local.ar.data.local.entity.DebtorEntity
import uz.hyperteo.local.ar.data.local.entity.ProductEntity
import uz.hyperteo.local.ar.notifications.NotificationPriority
import uz.hyperteo.local.ar.notifications.NotificationType
import uz.hyperteo.local.ar.text
import uz.hyperteo.local.ar.notifications.NotificationManager as NotificationCentre

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = ApplicationProvider.getApplicationContext<MyMarketApplication>()
    /**
     * The shadow records every notification posted to this service, keyed by id.
     */
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val system = shadowOf(manager)

    @Test
    fun lowStockAlertCarriesAnSmsActionOnlyWithASupplierPhoneAndDebtRemindersStackPerDebtor() {
        // The channel is made at app start.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("low_stock_channel").importance)

        NotificationHelper.showLowStockNotification(app, "Non", 3.0, "dona", "+998901112233")
        // single() proves one notification was posted.
        val alert = system.allNotifications.single()
        assertEquals("low_stock_channel", alert.channelId)
        assertEquals(text(R.string.notif_low_stock_alert_message, "Non", 3.0, "dona"),
            alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val sms = alert.actions.single()
        assertEquals(text(R.string.send_sms), sms.title)
        // savedIntent is the Intent wrapped in the action's PendingIntent.
        val smsIntent = shadowOf(sms.actionIntent).savedIntent
        assertEquals("smsto:+998901112233", smsIntent.dataString)
        assertEquals(text(R.string.sms_body_low_stock, "Non", 3.0, "dona"), smsIntent.getStringExtra("sms_body"))

        // A blank phone gives no SMS action. single() still passes after this second post, so it
        // replaced the first low-stock notification instead of adding one.
        NotificationHelper.showLowStockNotification(app, "Tuz", 1.0, "kg", " ")
        assertNull(system.allNotifications.single().actions)

        // Each debtor gets a separate notification, so there are 3 in all: one low-stock and two
        // reminders.
        NotificationHelper.showDebtReminderNotification(app, 7, "Ali", 50_000.0, "UZS", 4)
        NotificationHelper.showDebtReminderNotification(app, 8, "Vali", 9_000.0, "", 1)
        assertEquals(3, system.size())
        // Debtor 7's reminder is found under id 2007, and its currency follows the message after
        // one space.
        assertEquals("${text(R.string.notif_debt_overdue_message, "Ali", 4, 50_000.0)} UZS",
            system.getNotification(2007).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun inAppCentreReportsEachLowStockAndDebtOnce() {
        // A new centre per test, since it remembers what it has reported.
        val centre = NotificationCentre(app)
        fun product(id: Int, qty: Double) = ProductEntity(id = id, name = "P$id", barcode = null, purchasePrice = 1.0,
            salePrice = 2.0, quantity = qty, category = null, createdAt = 0, updatedAt = 0)
        // The quantities are 2, 4, 0 and 40, but only two alerts come back; the first is P1 at 2.0
        // with URGENT, and the message uses the unit "piece".
        val products = listOf(product(1, 2.0), product(2, 4.0), product(3, 0.0), product(4, 40.0))
        val low = centre.checkLowStock(products)
        assertEquals(listOf(NotificationPriority.URGENT, NotificationPriority.HIGH), low.map { it.priority })
        assertEquals(text(R.string.notif_low_stock_message, "P1", 2.0, "piece"), low[0].message)
        // The same list a second time yields nothing, so each product is reported once.
        assertTrue(centre.checkLowStock(products).isEmpty())

        val day = 86_400_000L
        val now = System.currentTimeMillis()
        fun debtor(id: Long, due: Long?, status: String = "pending") = DebtorEntity(localId = id, customerName = "D$id",
            customerPhone = "", totalDebt = 9000.0, remainingDebt = 4000.0, status = status, dueDate = due)
        // The extra minute keeps the elapsed whole days at 3 and 2. D3, nine days away, D4, which
        // is paid, and D5, with no due date, raise nothing.
        val debts = centre.checkDebtReminders(listOf(debtor(1, now - 3 * day - 60_000), debtor(2, now + 2 * day + 60_000),
            debtor(3, now + 9 * day), debtor(4, now - day * 5, "paid"), debtor(5, null)))
        assertEquals(listOf(NotificationType.DEBT_OVERDUE, NotificationType.DEBT_DUE_SOON), debts.map { it.type })
        assertEquals(text(R.string.notif_debt_overdue_message, "D1", 3, 4000.0), debts[0].message)
        assertEquals(text(R.string.notif_debt_due_soon_message, "D2", 2, 4000.0), debts[1].message)

        // Two low-stock alerts plus two debt alerts make 4; dismissing P1's leaves 3 active.
        centre.dismissNotification(low[0].id)
        assertEquals(3, centre.getActiveNotifications().size)
    }
}
