/*
 * Renders two AI sheets on their own, one explaining a signal and one the impact of an economic
 * event, each given its facts directly, and waits until the reply served through HttpStandIn
 * appears. Setup resets database and auth, clears and starts HttpStandIn, and signs in a verified
 * user, so each sheet's request can go out.
 */
package com.example.technoprofit.ui.ai

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.screens.ai.signInVerified
import com.example.technoprofit.ui.screens.ai.waitFor
import com.example.technoprofit.ui.screens.market.EconomicEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each sheet sends its facts through GeminiTextClient and shows the gateway's answer. */
@RunWith(RobolectricTestRunner::class)
class AiSheetsTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() {
        FirebaseDatabase.resetForTests(); FirebaseAuth.getInstance().reset(); HttpStandIn.clear(); HttpStandIn.start()
        signInVerified()
    }

    /**
     * Each poll moves the test clock 100 ms so the sheet's timed work goes on, then looks for the
     * expected text as a substring; waitFor stops with an error after 15 s.
     */
    private fun showsAnswer(expected: String, sheet: @Composable () -> Unit) {
        compose.setContent(sheet)
        waitFor {
            compose.mainClock.advanceTimeBy(100)
            compose.onAllNodesWithText(expected, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun explainSignal() = showsAnswer("الفكرة: XAUUSD") {
        // The empty trailing lambda fills the sheet's last parameter and is not exercised here.
        ExplainSignalSheet(Signal(id = "s1", pair = "XAUUSD", entry = "2400", sl = "2390", tps = listOf(2420.0))) {}
    }

    @Test fun newsImpact() = showsAnswer("إذا جاء أعلى من المتوقع:") {
        NewsImpactSheet(EconomicEvent(id = "e1", title = "CPI", currency = "USD", forecast = "3.1%", previous = "3.0%", date = "2026-12-16")) {}
    }
}
