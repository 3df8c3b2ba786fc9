package com.example.technoprofit.ui.screens.signals

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.technoprofit.data.remote.VipSignalVault
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SignalsScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun reset() = FirebaseDatabase.resetForTests()

    @Test fun freeTabShowsFreeSignal_vipTabShowsLockedCardToGuest() = runBlocking {
        VipSignalVault.publish("s1", "إشارة | Infinity Trend\nالرمز: EURUSD\nالفريم: 15\nالدخول: 1.0850\nالخسارة: 1.0800\nTP1: 1.0900", 1L)
        VipSignalVault.publish("s2", "إشارة | Infinity Trend\nالرمز: XAUUSD\nالفريم: 1\nالدخول: 2350.50\nالخسارة: 2340.00\nTP1: 2355.00", 2L)
        rule.setContent { SignalsScreen() }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("EURUSD").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("الدخول", substring = true).assertExists()
        rule.onNodeWithText("إشارات VIP").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("XAUUSD").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("افتح الإشارة").assertExists()
        rule.onNodeWithText("2350.50", substring = true).assertDoesNotExist()
    }
}
