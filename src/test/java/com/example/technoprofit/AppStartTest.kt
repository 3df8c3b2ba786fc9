/*
 * Launches MainActivity under Robolectric through AppHost and checks where the app starts. A fresh
 * user lands on the log-in title, a signed-in user lands on the selected home tab, and dismissing
 * the update dialog stores its version so the next start skips it. AppHost.reset runs before each
 * test so that sign-in and preferences do not carry over between tests. Screens are awaited by
 * polling the semantics tree for a node with the given text.
 */
package com.example.technoprofit

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.stubs.AppHost
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun text(id: Int) = context.getString(id)
    /**
     * Polls for up to 10 s for any node with the text. It does not fail when several nodes match,
     * as a single-node lookup would.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Before fun reset() = AppHost.reset(context)

    @Test fun newUserStartsOnLogIn() {
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context))
        waitFor(text(R.string.login_title))
    }

    @Test fun verifiedUserStartsOnHomeAndTabsSwitch() {
        AppHost.signIn(context, "home@user.example")
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context))
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(text(R.string.nav_home)) and isSelected()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText(text(R.string.nav_market)).performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText(text(R.string.nav_market)) and isSelected()).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun softUpdateLaterKeepsTheDialogAwayOnTheNextStart() {
        // Seeding app_config with latest_version 3 makes the dialog appear at launch. Its
        // update_message is the text awaited below.
        FirebaseDatabase.getInstance().getReference("app_config").setValue(mapOf(
            "latest_version" to 3, "update_url" to "https://example.com/app", "update_message" to "نسخة 3 جاهزة"))
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context)).use {
            waitFor("نسخة 3 جاهزة")
            compose.onNodeWithText("لاحقاً").performClick()
            compose.waitForIdle()
        }
        // The button click must have stored 3 under dismissed_version in tp_update, which the
        // second launch reads.
        assertEquals(3, context.getSharedPreferences("tp_update", Context.MODE_PRIVATE).getInt("dismissed_version", 0))
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context))
        // Waiting for the log-in title first shows that the second launch has finished starting
        // before the absence check runs.
        waitFor(text(R.string.login_title))
        Thread.sleep(2500) // the update check's own time limit
        compose.onNodeWithText("نسخة 3 جاهزة").assertDoesNotExist()
    }
}
