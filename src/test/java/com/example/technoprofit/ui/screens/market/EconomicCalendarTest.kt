/*
 * Launches MainActivity on the market route with two economic-calendar events stored for today,
 * after resetting the app, clearing and starting HttpStandIn, and signing in. One test opens the
 * news-impact sheet from an event. The other turns the news-alerts switch back on after the
 * receiver's disable action, and checks the unique WorkManager sync job. The fixed name order
 * decides which test runs first.
 */
package com.example.technoprofit.ui.screens.market

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.technoprofit.MainActivity
import com.example.technoprofit.service.NewsAlertReceiver
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.screens.ai.waitFor
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the AI sheet first, in a fresh JVM
class EconomicCalendarTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        AppHost.reset(context); HttpStandIn.clear(); HttpStandIn.start()
        AppHost.signIn(context, "calendar@user.example")
        // Dates are formatted in the app's yyyy-MM-dd form from the current time, so both events
        // fall on today when the screen filters them.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
        FirebaseDatabase.getInstance().getReference("economic_calendar").setValue(mapOf(
            "ev1" to mapOf("title" to "CPI", "date" to today, "time" to "10:00", "importance" to "HIGH", "forecast" to "3.1%"),
            "ev2" to mapOf("title" to "Jobless Claims", "date" to today, "time" to "11:00", "forecast" to "220K", "actual" to "230K")))
    }

    /**
     * Each poll moves the compose clock forward 100 ms before searching, so animations and delays
     * in the screen make progress. Matching by substring allows text that is only part of a node's
     * label.
     */
    private fun waitForText(text: String) = waitFor {
        compose.mainClock.advanceTimeBy(100)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun eachEventOpensTheNewsImpactSheet() {
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context, "market"))
        waitForText("Jobless Claims")
        compose.onNodeWithText("توقع أثر الخبر على الذهب").assertExists()
        // Both the forecast label and this question must be on screen; the click is expected to
        // produce a result that names the event.
        compose.onNodeWithText("ماذا يعني هذا الخبر للذهب؟").performClick()
        waitForText("النتيجة: Jobless Claims")
    }

    @Test fun theSwitchTurnsNewsAlertsBackOnAfterTheAlertsStopAction() {
        // Sends the disable action straight to NewsAlertReceiver before launch, so the switch must
        // start off.
        NewsAlertReceiver().onReceive(context, Intent("tp.news.DISABLE"))
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context, "market"))
        waitForText("تنبيهات الأخبار")
        // Reads the states of every job queued under the unique name "tp_news_alerts_sync_once".
        fun syncStates() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("tp_news_alerts_sync_once").get().map { it.state }
        compose.onNode(isToggleable()).assertIsOff()
        // Unfinished jobs are filtered out because finished ones may stay in the list, but nothing
        // may still be waiting or running.
        assertEquals(emptyList<WorkInfo.State>(), syncStates().filter { !it.isFinished })

        compose.onNode(isToggleable()).performClick().assertIsOn()
        // Turning the switch on must leave exactly one job under that name, in ENQUEUED state.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), syncStates())
    }
}
