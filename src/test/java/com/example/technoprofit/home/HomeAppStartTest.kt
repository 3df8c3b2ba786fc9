/*
 * Starts MainActivity as a signed-in user after seeding every source the home feed reads.
 * HttpStandIn gets a price, a channel and a playlist, and the database gets a signal, a market
 * update and an analysis preview. The test waits for each seeded item to appear, then changes the
 * price and pulls to refresh to check that the feed fetches it again. waitFor scrolls the feed to
 * the wanted text, because items off screen have no semantics nodes until they are composed.
 */
package com.example.technoprofit.home

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.HttpStandIn
import com.google.firebase.database.FirebaseDatabase
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeAppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppHost.reset(context)
        HttpStandIn.start()
        // clear runs after start so that values from an earlier test in the same process are
        // dropped before the new ones are set.
        HttpStandIn.clear()
        // A price of 2431.5 is what the feed later shows as $2,431.50.
        HttpStandIn.setPrice("XAU", 2431.5, 2400.0)
        HttpStandIn.setChannel("@TechnoProfit", "Techno Profit", "UU_tp")
        HttpStandIn.setPlaylist("UU_tp", "uploads", listOf(
            HttpStandIn.Video("long1", "استراتيجية الذهب الأسبوعية", "PT12M30S", "Techno Profit"),
            HttpStandIn.Video("short1", "سر السيولة", "PT45S", "Techno Profit")
        ))
        val db = FirebaseDatabase.getInstance()
        // The signal is stored as one text message with labelled lines. XAUUSD, the pair waited
        // for below, comes from this text.
        db.getReference("signals/-s1").setValue(mapOf("message" to "Signal | Infinity\nPair: XAUUSD\nTimeframe: 15\nType: BUY\nEntry: 2401.5\nSL: 2390\nTP1: 2410", "timestamp" to 1L))
        db.getReference("market_update").setValue(mapOf("summary" to "الذهب يتماسك فوق الدعم", "trend" to "صعودي", "buySentiment" to 64, "sellSentiment" to 36))
        db.getReference("gold_analyses/preview/a1").setValue(mapOf("title" to "الذهب يستهدف 2450", "createdAt" to 1000L))
    }

    private fun waitFor(text: String): SemanticsNodeInteraction {
        compose.waitUntil(15_000) {
            // performScrollToNode throws until a matching node exists, so runCatching turns it
            // into the polling condition.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
        // The unmerged tree still finds the text when it sits inside a merged parent node.
        return compose.onNodeWithText(text, substring = true, useUnmergedTree = true)
    }

    @Test
    fun appStartShowsSeededFeed_andPullToRefreshPicksUpNewPrice() {
        AppHost.signIn(context, "trader@mail.example")
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context))
        // The daily AI report may open first; close it.
        compose.waitUntil(15_000) { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // The dialog is closed only when it is present, since the test does not control whether
        // the report opens first.
        if (compose.onAllNodesWithText("إغلاق").fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText("إغلاق").performClick()

        waitFor("الذهب يستهدف 2450")
        waitFor("استراتيجية الذهب الأسبوعية")
        waitFor("$2,431.50")
        waitFor("شراء 64%")
        waitFor("XAUUSD")

        HttpStandIn.setPrice("XAU", 2455.0, 2400.0)
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // The feed is scrolled to the top before the downward swipe. The new 2455.0 price must
        // then appear after the refresh.
        compose.onNode(hasScrollToNodeAction()).performTouchInput { swipeDown() }
        waitFor("$2,455.00")
    }
}
