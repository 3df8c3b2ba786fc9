package com.example.technoprofit.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import androidx.work.WorkManager

/**
 * بطاقة الشاشة الرئيسية: سعر الذهب + آخر إشارة. يحدث دورياً عبر GoldWidgetUpdater.
 */
class GoldWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // تحديث فوري عند الإضافة/التحديث الدوري للأندرويد
        GoldWidgetUpdater.refreshNow(context)
    }

    /**
     * Called when the first instance is added. schedule uses KEEP, so repeat calls do not restart
     * the period.
     */
    override fun onEnabled(context: Context) {
        GoldWidgetUpdater.schedule(context)
    }

    /**
     * Only the periodic work is cancelled. A queued one-time refresh exits early once no widgets
     * remain.
     */
    override fun onDisabled(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(GoldWidgetUpdater.PERIODIC)
    }
}
