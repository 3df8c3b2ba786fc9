/*
 * Opens MainActivity on the trading journal route as a signed-in user, taps the journal's AI coach
 * button and waits until the coach's reply appears. Host state and HttpStandIn are reset inside
 * the test itself, before sign-in and launch.
 */
package com.example.technoprofit.ui.ai

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.screens.ai.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The journal coach sheet, opened from the trading journal as MainActivity shows it. */
@RunWith(RobolectricTestRunner::class)
class JournalCoachTest {
    /**
     * Empty rule; the activity launched below supplies the composition.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun journalCoachFromTheJournal() {
        AppHost.reset(context); HttpStandIn.clear(); HttpStandIn.start()
        AppHost.signIn(context, "coach@user.example")
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context, "trading_journal"))
        // Waits for the journal title before tapping, since the button only exists once the screen
        // has composed.
        waitFor { compose.onAllNodes(hasText("دفتر الصفقات")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("مدرب ذكي").performClick()
        waitFor {
            // Advances the clock 100 ms per poll so the request and its display move on; the reply
            // is matched as a substring.
            compose.mainClock.advanceTimeBy(100)
            compose.onAllNodes(hasText("نقاط قوتك:", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
