/*
 * Builds and posts a high-priority notification for a triggered price alert, creating its channel
 * first on Android O and later. Tapping the notification opens MainActivity. Both the
 * pending-intent request code and the notification id come from alert.id.hashCode(), so each alert
 * keeps one notification slot.
 */
package com.example.technoprofit.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.data.model.PriceAlert
import java.util.Locale

object PriceAlertNotificationHelper {
    private const val CHANNEL_ID = "custom_price_alerts_channel"

    fun showPriceAlertNotification(context: Context, alert: PriceAlert, currentPrice: Double) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "تنبيهات الأسعار المخصصة 🔔",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "إشعارات عندما تصل الأسعار لأهدافك المخصصة"
            }
            // Creating a channel that already exists with the same id is harmless, so this runs on
            // every call.
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity instance instead
            // of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        
        // The request code for each alert keeps pending intents from different alerts separate,
        // and FLAG_IMMUTABLE is required from API 31 onward.
        val pendingIntent = PendingIntent.getActivity(
            context, alert.id.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val dir = if (alert.isAbove) "صعد إلى" else "هبط إلى"
        // Locale.US fixes a dot as the decimal mark and two decimal places, so 1999.456 becomes
        // "1999.46".
        val priceStr = String.format(Locale.US, "%.2f", currentPrice)
        val targetStr = String.format(Locale.US, "%.2f", alert.targetPrice)
        // "$$priceStr" prints a literal dollar sign before the value; the note is appended only when
        // it is not blank.
        val msg = "وصل سعر ${alert.symbol} $dir $$priceStr (هدفك: $$targetStr) ${if (alert.note.isNotBlank()) "- ${alert.note}" else ""}"

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_tp)
            .setColor(0xFF7B2FF7.toInt())
            .setContentTitle("🔔 تنبيه سعر: ${alert.symbol}")
            .setContentText(msg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // Because the id is the same hash, a second trigger of the same alert replaces its earlier
        // notification instead of adding another.
        notificationManager.notify(alert.id.hashCode(), builder.build())
    }
}
