/*
 * Launches the full MainActivity on its profile route under Robolectric, in a tall window, and
 * checks two settings. Turning off the second toggleable switch leaves a newly built HomeViewModel
 * with its AI report dialog closed. Picking the gold theme from the theme row updates that row's
 * label and AppColors.isGold while the activity is still running. Every test starts from
 * AppHost.reset and then a sign-in, so state left by earlier tests is cleared first.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.ui.screens.home.HomeViewModel
import com.example.technoprofit.ui.theme.AppColors
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ProfileSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Polls the semantics tree for up to ten seconds until some node shows the text; waitUntil
     * fails the test if the time runs out.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Before fun signIn() { AppHost.reset(app); AppHost.signIn(app, "settings@user.example") }

    @Test fun aiReportSwitchOffKeepsTheDailyReportClosedAndGoldThemeAppliesAtOnce() {
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(app, "profile"))
        waitFor("تقرير الذهب اليومي")
        compose.onAllNodes(isToggleable())[1].performClick() // after the notifications switch
        assertFalse(HomeViewModel(app).uiState.value.showAiReportDialog)

        val theme = app.getString(R.string.app_theme)
        // Before any choice, the theme row's label holds the SYSTEM label in parentheses; clicking
        // it offers the theme labels, and the GOLD label is clicked next.
        compose.onNodeWithText("$theme (${AppTheme.SYSTEM.labelAr})").performClick()
        compose.onNodeWithText(AppTheme.GOLD.labelAr).performClick()
        waitFor("$theme (${AppTheme.GOLD.labelAr})")
        assertTrue(AppColors.isGold)
    }
}
