/*
 * Background job that redraws every placed gold widget from one market snapshot. doWork finds the
 * widget ids and returns early if there are none. It then fetches the snapshot and fills a single
 * RemoteViews with the price, the change coloured by direction, the latest signal and its status,
 * the update time and a tap action. It pushes that view to all ids in one call. Any exception
 * during this turns into a retry result for WorkManager.
 */
package com.example.technoprofit.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.data.remote.MarketSnapshotFetcher

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * يجلب لقطة السوق عبر MarketSnapshotFetcher المشترك ويحدّث بطاقة الذهب.
 */
class GoldWidgetWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        val mgr = AppWidgetManager.getInstance(context)
        val ids = mgr.getAppWidgetIds(ComponentName(context, GoldWidgetProvider::class.java))
        // With no widgets there is nothing to draw. Returning success rather than retry stops
        // WorkManager from rerunning the job.
        if (ids.isEmpty()) return Result.success()

        return try {
            // If fetch or any later step throws, control jumps to the catch and updateAppWidget is
            // never called, so the widget keeps its previous content.
            val snap = MarketSnapshotFetcher.fetch(false)

            val views = RemoteViews(context.packageName, R.layout.widget_gold)

            // السعر والتغيّر
            views.setTextViewText(R.id.widget_price, snap.goldPrice ?: "—")
            // A missing change shows as blank text, but the colour below is still set from goldUp.
            views.setTextViewText(R.id.widget_change, snap.goldChange ?: "")
            // Green only when goldUp is true. Otherwise the text is red, even when the change text
            // is missing.
            views.setTextColor(
                R.id.widget_change,
                if (snap.goldUp) Color.parseColor("#00E676") else Color.parseColor("#FF5252")
            )

            // آخر إشارة
            val sig = snap.latestSignal
            if (sig != null) {
                // Any type that is not "BUY" (ignoring case) is shown as a sell.
                val isBuy = sig.type.equals("BUY", ignoreCase = true)
                views.setTextViewText(
                    R.id.widget_signal,
                    (if (isBuy) "🟢 شراء" else "🔴 بيع") + " " + sig.pair + "  •  دخول " + sig.entry
                )
                // A reached take-profit wins over the status, so a LIVE signal with highestTpHit 2
                // shows TP2. Statuses other than LIVE are shown as they are.
                val statusText = when {
                    sig.highestTpHit > 0 -> "تحقق TP${sig.highestTpHit} ✅"
                    sig.status.equals("LIVE", ignoreCase = true) -> "صفقة مفتوحة"
                    else -> sig.status
                }
                views.setTextViewText(R.id.widget_signal_status, statusText)
            } else {
                views.setTextViewText(R.id.widget_signal, "لا توجد إشارات حالياً")
                views.setTextViewText(R.id.widget_signal_status, "")
            }

            // Locale.US keeps the digits Latin whatever the device language. The time uses the
            // device's default time zone.
            val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
            views.setTextViewText(R.id.widget_updated, "تحديث $now")

            // النقر يفتح التطبيق
            val launch = PendingIntent.getActivity(
                context, 9001,
                Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The fixed request code 9001 with FLAG_UPDATE_CURRENT reuses the same pending intent
            // on every refresh instead of creating a new one each run.
            views.setOnClickPendingIntent(R.id.widget_root, launch)

            // The same views object is applied to every id, so all widget instances show identical
            // content.
            mgr.updateAppWidget(ids, views)
            Result.success()
        } catch (e: Exception) {
            Result.retry()   // عطل مؤقت — حاول لاحقاً دون إيقاف الجدولة
        }
    }
}
