/*
 * Checks HistoricalPerformanceScreen against Firebase Database. An archived weekly tally stored
 * under SignalArchiver.WEEKLY_NODE for a week a month back must show its win rate. A raw signal
 * message ending in a year-first date must be grouped under the week that contains that date. The
 * database is reset after each test.
 */
package com.example.technoprofit.ui.screens.signals

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.technoprofit.data.remote.SignalArchiver
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoricalPerformanceScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun reset() = FirebaseDatabase.resetForTests()

    @Test fun archivedWeekShows() {
        // weekStartMs maps a timestamp to its week's key; going 30 days back puts that week well
        // before the current one.
        val week = SignalArchiver.weekStartMs(System.currentTimeMillis() - 30L * 86_400_000)
        FirebaseDatabase.getInstance().getReference("${SignalArchiver.WEEKLY_NODE}/$week")
            .setValue(SignalArchiver.Tally(total = 8, wins = 6, losses = 2, profitPips = 120, lossPips = 60).toMap())
        rule.setContent { HistoricalPerformanceScreen(signalsViewModel = SignalsViewModel(), onBack = {}) }
        // 6 wins out of 8 signals gives the 75% shown.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("75%").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun signalWithAYearFirstDateShowsInItsWeek() {
        FirebaseDatabase.getInstance().getReference("signals/-s1").setValue(mapOf("message" to
            "Signal | Infinity\nPair: XAUUSD\nTimeframe: 15\nType: BUY\nEntry: 2401.5\nSL: 2390\nTP1: 2410\n2025-03-05 10:00"))
        rule.setContent { HistoricalPerformanceScreen(signalsViewModel = SignalsViewModel(), onBack = {}) }
        // 2025-03-05 falls in the Sunday-to-Saturday week from 2025-03-02 to 2025-03-08.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("2025-03-02 ➔ 2025-03-08").fetchSemanticsNodes().isNotEmpty() }
    }
}
