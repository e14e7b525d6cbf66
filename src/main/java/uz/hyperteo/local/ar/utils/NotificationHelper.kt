/*
 * Posts high-priority notifications for low stock and overdue debts on one shared channel. Each
 * show method first creates the channel, then builds a tap intent that opens the app's launch
 * activity and posts the notification with auto-cancel. The low-stock alert reuses one fixed
 * notification ID, so a new alert replaces the previous one. Debt reminders get an ID per debtor.
 */
package uz.hyperteo.local.ar.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat

import uz.hyperteo.local.ar.R

object NotificationHelper {

    private const val CHANNEL_ID = "low_stock_channel"
    private const val NOTIFICATION_ID = 1001
    private const val DEBT_REMINDER_BASE_ID = 2000

    /**
     * The platform allows creating a channel that already exists, which is why both show methods
     * call this every time.
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.channel_description)
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
    }

    fun showLowStockNotification(
        context: Context,
        productName: String,
        quantity: Double,
        unit: String,
        supplierPhone: String?
    ) {
        createChannel(context)

        // Tap → open app
        val openIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT means every low-stock notification shares this
        // one pending intent.
        val openPending = PendingIntent.getActivity(
            context, 0, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // "Send SMS" action
        val smsPending = if (!supplierPhone.isNullOrBlank()) {
            // Built only when a supplier phone is present; otherwise the notification carries no
            // SMS action.
            val smsIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("smsto:$supplierPhone")
                putExtra(
                    "sms_body",
                    context.getString(R.string.sms_body_low_stock, productName, quantity, unit)
                )
            }
            // Request code 1 keeps the SMS intent apart from the open intent, and
            // FLAG_UPDATE_CURRENT replaces its body with the latest product's details.
            PendingIntent.getActivity(
                context, 1, smsIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else null

        // An application icon of 0 means none is set, so a system alert icon is used instead.
        val smallIcon = if (context.applicationInfo.icon != 0)
            context.applicationInfo.icon else android.R.drawable.ic_dialog_alert

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(smallIcon)
            .setContentTitle(context.getString(R.string.notif_low_stock_alert_title))
            .setContentText(context.getString(R.string.notif_low_stock_alert_message, productName, quantity, unit))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(openPending)
            .setAutoCancel(true)
            .apply {
                if (smsPending != null) {
                    addAction(android.R.drawable.ic_menu_send, context.getString(R.string.send_sms), smsPending)
                }
            }
            .build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the fixed ID 1001, posting again overwrites the earlier low-stock notification
        // instead of adding another.
        nm.notify(NOTIFICATION_ID, notification)
    }

    fun showDebtReminderNotification(
        context: Context,
        debtorId: Long,
        customerName: String,
        remainingDebt: Double,
        currency: String,
        overdueDays: Int
    ) {
        createChannel(context)

        val openIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
        // The request code is derived from the debtor, so debtorId 5 gives 2005 and each reminder
        // has its own pending intent.
        val openPending = PendingIntent.getActivity(
            context,
            (DEBT_REMINDER_BASE_ID + debtorId).toInt(),
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val smallIcon = if (context.applicationInfo.icon != 0)
            context.applicationInfo.icon else android.R.drawable.ic_dialog_alert

        // The currency is appended after the formatted message, with a space, only when it is not
        // blank.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(smallIcon)
            .setContentTitle(context.getString(R.string.notif_debt_overdue_title))
            .setContentText(
                context.getString(
                    R.string.notif_debt_overdue_message,
                    customerName,
                    overdueDays,
                    remainingDebt
                ) + if (currency.isNotBlank()) " $currency" else ""
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(openPending)
            .setAutoCancel(true)
            .build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This matches the request code: a repeat reminder for debtor 5 replaces notification
        // 2005, while other debtors' reminders stay.
        nm.notify(DEBT_REMINDER_BASE_ID + debtorId.toInt(), notification)
    }
}
