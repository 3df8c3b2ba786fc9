/*
 * Composes MarketSessionsScreen, scrolls to the session-alerts section, and presses the London
 * switch. It then checks that London alerts are enabled in SessionNotificationHelper and that
 * AlarmManager holds exactly one scheduled alarm.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.AlarmManager
import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.service.SessionNotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketSessionsTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun londonSwitchTurnsItsOpenAlertOn() {
        compose.setContent { MarketSessionsScreen(onBack = {}) }
        // Scrolls the list to item index 3 so that the alerts section is composed before it is
        // looked up.
        compose.onNode(hasScrollAction()).performScrollToIndex(3)
        compose.onNodeWithText("تنبيهات الجلسات").assertExists()

        // The click is sent as the OnClick semantics action on the third toggleable node.
        compose.onAllNodes(isToggleable())[2].performSemanticsAction(SemanticsActions.OnClick)   // sydney, tokyo, london, new york
        assertTrue(SessionNotificationHelper.isEnabled(app, "london"))
        // One alarm in Robolectric's AlarmManager shadow means only London's open alert was
        // scheduled.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }
}
