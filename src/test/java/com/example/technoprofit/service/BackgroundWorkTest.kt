/*
 * Exercises the app's background pieces under Robolectric: the gold widget worker, calendar news
 * alerts, admin broadcasts, trading-session alarms, the morning brief worker and price alerts.
 * Each test seeds database nodes, runs the piece, then reads the shadow notification, alarm or
 * widget managers to check what was posted or scheduled. Suspend calls and workers run through
 * offMain on a second thread while the main looper is pumped, because database callbacks arrive on
 * that looper. idleUntil waits the same way for results that land later. Setup resets database and
 * auth, installs a synchronous WorkManager and seeds a gold price of 2412.5 that several
 * assertions expect.
 */
package com.example.technoprofit.service

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.TextView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.data.model.PriceAlert
import com.example.technoprofit.data.repository.PriceAlertRepository
import com.example.technoprofit.ui.ai.MorningBriefCard
import com.example.technoprofit.widget.GoldWidgetProvider
import com.example.technoprofit.widget.GoldWidgetWorker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    @get:Rule val compose = createComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseDatabase.getInstance()
    /**
     * Getters, so each read shadows the service in its current state.
     */
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))

    /**
     * A buy signal on XAUUSD with entry 2401.5; the widget test looks for these values.
     */
    private val signalMessage = "Signal | Infinity\nPair: XAUUSD\nTimeframe: 15\nType: BUY\nEntry: 2401.5\nSL: 2390\nTP1: 2410"

    @Before
    fun setUp() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
        // The synchronous executor runs work on the calling thread, so nothing waits on a
        // background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The 2412.5 price and the +0.80% change are what the widget, news alert, morning brief
        // and price alert tests look for.
        db.getReference("new_technicals/XAUUSD/1").setValue(mapOf("livePrice" to 2412.5, "changePercent" to "+0.80%", "isPositive" to true))
    }

    /** Runs [block] off the main thread while the main looper delivers the database callbacks. */
    private fun <T> offMain(block: suspend () -> T): T {
        // Stays null until the worker thread ends; runCatching keeps any exception so getOrThrow
        // rethrows it on the test thread.
        var result: Result<T>? = null
        thread { result = runCatching { kotlinx.coroutines.runBlocking { block() } } }
        val end = System.currentTimeMillis() + 15_000
        // Pumps the main looper every 5 ms for up to 15 s; blocking the main thread instead would
        // stop the database callbacks the block waits for.
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(5)
        }
        // If the block has not finished by the deadline, result is still null and !! throws.
        return result!!.getOrThrow()
    }

    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Returns quietly at the 10 s deadline; the assertions that follow then report the
        // failure.
        while (!check() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    /**
     * Depth-first list of the text of each TextView; other views add nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun widgetUpdateShowsPriceAndLatestSignal() {
        // The only signal, and so the latest one, that the widget shows.
        db.getReference("signals/-s1").setValue(mapOf("message" to signalMessage, "timestamp" to 1L))
        val mgr = AppWidgetManager.getInstance(ctx)
        // Registers a widget instance with this layout so the worker has an id to update.
        val id = shadowOf(mgr).createWidget(GoldWidgetProvider::class.java, R.layout.widget_gold)

        val result = offMain { TestListenableWorkerBuilder<GoldWidgetWorker>(ctx).build().doWork() }

        assertEquals(ListenableWorker.Result.success(), result)
        val shown = texts(shadowOf(mgr).getViewFor(id))
        // The shown texts are the assertion message, so a failure prints what was displayed.
        assertTrue(shown.toString(), "$2412.5" in shown && "+0.80%" in shown)
        // The signal line pairs the Arabic buy label and the symbol with the 2401.5 entry.
        assertTrue(shown.toString(), shown.any { it.contains("شراء XAUUSD") && it.contains("2401.5") })
        assertTrue(shown.toString(), "صفقة مفتوحة" in shown)
    }

    @Test
    fun calendarEventGivesNewsAlertWithGoldPrice_andDisableTurnsAlertsOff() {
        // An event one hour from now, formatted in the default time zone, so it is still ahead
        // when synced.
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(System.currentTimeMillis() + 3_600_000))
        db.getReference("economic_calendar/evt1").setValue(
            mapOf("title" to "CPI (YoY)", "titleAr" to "مؤشر أسعار المستهلكين", "nextRelease" to at,
                "importance" to "HIGH", "currency" to "USD", "forecast" to "3.1%", "previous" to "3.4%")
        )
        offMain { NewsAlerts.syncFromCalendar(ctx) }
        // Exactly one alarm for the one event.
        val alarm = alarms.scheduledAlarms.single()

        // Sending the alarm's PendingIntent runs what the alarm delivers.
        alarm.operation!!.send()
        idleUntil { notifications.allNotifications.isNotEmpty() }

        val notification = notifications.allNotifications.single()
        // The expanded view is inflated to read its texts: the Arabic title, forecast 3.1%,
        // previous 3.4% and the seeded gold price.
        val shown = texts(notification.bigContentView.apply(ctx, null))
        assertTrue(shown.toString(), shown.any { it.contains("مؤشر أسعار المستهلكين") })
        assertTrue(shown.toString(), shown.any { it.contains("3.1%") } && shown.any { it.contains("3.4%") })
        assertTrue(shown.toString(), shown.any { it.contains("$2412.5") })

        // The only action turns alerts off, which also removes the notification and the scheduled
        // alarm.
        notification.actions.single().actionIntent.send()
        ShadowLooper.idleMainLooper()
        assertFalse(NewsAlerts.isEnabled(ctx))
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun adminBroadcastPostsNotification() {
        // An entry that exists before listening starts must not notify.
        db.getReference("broadcast_notifications").push().setValue(mapOf("title" to "قديم", "body" to "x", "timestamp" to 1L))
        BroadcastNotificationHelper.listenForBroadcasts(ctx)
        ShadowLooper.idleMainLooper()
        assertTrue(notifications.allNotifications.isEmpty())

        // Only the entry pushed after listening begins is posted.
        db.getReference("broadcast_notifications").push()
            .setValue(mapOf("title" to "عرض خاص", "body" to "خصم 50% اليوم", "timestamp" to 2L))
        ShadowLooper.idleMainLooper()

        val notification = notifications.allNotifications.single()
        // android.title and android.text are the platform's title and text extras.
        assertEquals("عرض خاص", notification.extras.getString("android.title"))
        assertEquals("خصم 50% اليوم", notification.extras.getString("android.text"))
    }

    @Test
    fun sessionAlertOnSchedulesAtOpen_offCancels() {
        // The london session at 08:00; the trigger time is read back in GMT.
        SessionNotificationHelper.setEnabled(ctx, "london", "لندن", 8, 0, true)
        val alarm = alarms.scheduledAlarms.single()
        val open = Calendar.getInstance(TimeZone.getTimeZone("GMT")).apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(8, open.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, open.get(Calendar.MINUTE))
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertTrue(SessionNotificationHelper.isEnabled(ctx, "london"))

        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()
        // The title carries the display name passed to setEnabled.
        assertEquals("🔔 افتتاح جلسة لندن", notifications.allNotifications.single().extras.getString("android.title"))

        SessionNotificationHelper.setEnabled(ctx, "london", "لندن", 8, 0, false)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(SessionNotificationHelper.isEnabled(ctx, "london"))
    }

    @Test
    fun morningBriefIsStoredAndShownByTheCard() {
        // The worker caches a brief that quotes the seeded price; the card then reads that cache.
        offMain { TestListenableWorkerBuilder<MorningBriefWorker>(ctx).build().doWork() }

        assertTrue(MorningBriefStore.cached(ctx)!!.text.contains("$2412.5"))
        compose.setContent { MorningBriefCard() }
        compose.onNodeWithText("$2412.5", substring = true).assertExists()
    }

    @Test
    fun priceAlertHitPostsNotificationThatOpensTheApp() {
        val repo = PriceAlertRepository(ctx)
        offMain { repo.saveAlert(PriceAlert(symbol = "XAU/USD", targetPrice = 2400.0, isAbove = true)) }

        // The tick names XAUUSD while the alert is stored as XAU/USD; 2412.5 is above the 2400
        // target, so it triggers.
        PriceAlertEngine.checkPriceTicks(ctx, "XAUUSD", 2412.5)
        idleUntil { notifications.allNotifications.isNotEmpty() }

        val notification = notifications.allNotifications.single()
        assertEquals("custom_price_alerts_channel", notification.channelId)
        assertEquals(R.drawable.ic_stat_tp, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        // Deactivation can land after the notification, so it is awaited first.
        idleUntil { !repo.getLocalAlertsList().single().isActive }
        assertFalse(repo.getLocalAlertsList().single().isActive)
    }
}
