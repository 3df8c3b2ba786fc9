package com.example.technoprofit.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * يجدول تحديث بطاقة الذهب في الخلفية.
 */
object GoldWidgetUpdater {

    /**
     * Public because the provider cancels the periodic work by this name.
     */
    const val PERIODIC = "tp_gold_widget_periodic"
    private const val ONCE = "tp_gold_widget_once"

    /**
     * Both requests wait for a connected network and stay queued until one is available.
     */
    private val network = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /** هل توجد بطاقة ذهب مضافة للشاشة الرئيسية؟ */
    private fun hasWidgets(context: Context): Boolean {
        val mgr = AppWidgetManager.getInstance(context)
        return mgr.getAppWidgetIds(ComponentName(context, GoldWidgetProvider::class.java)).isNotEmpty()
    }

    /** جدولة دورية كل 30 دقيقة، مع الإبقاء على أي جدولة قائمة. */
    fun schedule(context: Context) {
        // Does nothing while no widget is placed, so no background work exists without one.
        if (!hasWidgets(context)) return
        // KEEP leaves an existing schedule untouched, so calling this from every refreshNow does
        // not reset the 30-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(GoldWidgetWorker::class.java, 30, TimeUnit.MINUTES)
                .setConstraints(network)
                .build()
        )
    }

    /** تحديث فوري. يلغي أي تحديث فوري معلّق سابق. */
    fun refreshNow(context: Context) {
        if (!hasWidgets(context)) return
        // REPLACE drops a still-pending one-time refresh, so rapid update calls collapse into a
        // single run.
        WorkManager.getInstance(context).enqueueUniqueWork(
            ONCE,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(GoldWidgetWorker::class.java)
                .setConstraints(network)
                .build()
        )
        // نُبقي الجدولة الدورية حية في الخلفية
        schedule(context)
    }
}
