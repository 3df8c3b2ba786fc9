package com.example.technoprofit.papertrading

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.data.model.TradeStatus
import com.example.technoprofit.data.repository.PaperTradingRepository
import com.example.technoprofit.ui.screens.ai.waitFor
import com.example.technoprofit.ui.screens.papertrading.PaperTradingScreen
import com.example.technoprofit.ui.screens.papertrading.PaperTradingViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaperTradingTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var vm: PaperTradingViewModel
    private var plansOpened = false

    @Before fun setUp() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
        // one repository per app process; each test starts a fresh process state
        PaperTradingRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun signIn(plan: String): String = runBlocking {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("t@app.example", "secret123").await().user!!.uid
        setPlan(uid, plan)
        uid
    }

    private fun setPlan(uid: String, plan: String) =
        FirebaseDatabase.getInstance().getReference("users/$uid").setValue(mapOf("uid" to uid, "planType" to plan))

    private fun goldPrice(p: Double) {
        FirebaseDatabase.getInstance().getReference("new_technicals/XAUUSD/1/livePrice").setValue(p)
        compose.waitForIdle()
    }

    private fun open() {
        compose.setContent { vm = viewModel(); PaperTradingScreen({}, { plansOpened = true }, vm) }
        compose.waitForIdle()
    }

    @Test fun buyClosesAtTakeProfitWhenThePriceMoves() {
        signIn("BASIC")
        goldPrice(2000.0)
        open()
        assertEquals(2000.0, vm.uiState.value.currentPrice, 0.0)
        compose.runOnIdle { vm.adjustTp(10.0); vm.executeTrade(isBuy = true) }
        waitFor { vm.uiState.value.account.openTrades.size == 1 }

        goldPrice(2012.0)
        waitFor { vm.uiState.value.account.openTrades.isEmpty() }
        val account = vm.uiState.value.account
        assertEquals(TradeStatus.CLOSED_TP, account.closedTrades.single().status)
        assertEquals(2010.0, account.closedTrades.single().closePrice!!, 0.0)
        assertEquals(10100.0, account.balance, 0.001) // 10 points x 0.1 lot x 100
        assertEquals(1, account.winningTradesCount)
        compose.onNodeWithText("$10,100.00").assertExists()
    }

    @Test fun resetTakesTheChosenBalanceAndRefusesBelow100() {
        open()
        compose.onNodeWithContentDescription("reset").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("25000")
        compose.onNodeWithText("Reset").performClick()
        waitFor { vm.uiState.value.account.balance == 25000.0 }
        assertEquals(0.0, vm.uiState.value.account.netProfit, 0.0)

        compose.onNodeWithContentDescription("reset").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("50")
        compose.onNodeWithText("Reset").performClick()
        waitFor { vm.uiState.value.account.balance == 100.0 }
    }

    @Test fun onlyVipMaySwitchAutoTradingOn() {
        val uid = signIn("BASIC")
        open()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("ترقية الاشتراك").performClick()
        assertTrue(plansOpened)
        assertFalse(vm.uiState.value.account.isAutoTradingEnabled)

        setPlan(uid, "PRO")
        compose.onNode(isToggleable()).performClick()
        waitFor { vm.uiState.value.account.isAutoTradingEnabled }
    }

    @Test fun lotStepperRoundsToTheNextHundredth() {
        open()
        compose.runOnIdle { vm.setLotSize(0.06) }
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("+"))
        compose.onNodeWithText("+").performClick()
        assertEquals(0.07, vm.uiState.value.lotSize, 0.0)
    }
}
