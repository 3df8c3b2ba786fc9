/*
 * A WorkManager coroutine worker that runs NewsAlerts.syncFromCalendar with the application
 * context and reports success once it returns.
 */
package com.example.technoprofit.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class NewsAlertsSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        NewsAlerts.syncFromCalendar(applicationContext)
        return Result.success()
    }
}
