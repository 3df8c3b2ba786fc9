/*
 * Drives the paper-trading screen end to end under Robolectric, launching MainActivity on the
 * `paper_trading` route and checking results against the repository's live account, not only the
 * UI. Setup runs in a fixed order: reset the host, drop the repository singleton, sign in, then
 * reset the saved account, so each test gets a fresh account for a fresh uid. Prices and signals
 * reach the code by writing database nodes, and the screen or repository reacts through its
 * listeners. Some tests reach private fields by reflection to reset or count state.
 */
package com.example.technoprofit.papertrading

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.data.model.TradeStatus
import com.example.technoprofit.data.repository.PaperTradingRepository
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.ui.screens.ai.act
import com.example.technoprofit.ui.screens.ai.waitFor
import com.example.technoprofit.ui.screens.papertrading.PaperTradingViewModel
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Paper trading opened from the app's start (MainActivity on the route `paper_trading`). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaperTradingTest {
    /**
     * Empty rule: the activity started by ActivityScenario in open supplies the composition this
     * rule inspects.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read takes the current flow value from whatever instance getInstance
     * returns at that moment.
     */
    private val account get() = PaperTradingRepository.getInstance(context).accountFlow.value
    private lateinit var uid: String

    @Before fun setUp() {
        AppHost.reset(context)
        // one repository per app process; each test starts a fresh process state
        PaperTradingRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        uid = AppHost.signIn(context, "t@app.example").uid
        // Runs after signIn so that resetAccount acts on the new user's account.
        runBlocking { PaperTradingRepository.getInstance(context).resetAccount() } // the saved account outlives a test
    }

    /** [plan] with the sign-up trial run out */
    private fun setPlan(plan: String) = FirebaseDatabase.getInstance().getReference("users/$uid").updateChildren(mapOf("planType" to plan, "vipUntil" to 0L))
    /**
     * Writes the gold live price the screen reads; each call is a tick that open trades react to.
     */
    private fun goldPrice(price: Double) = FirebaseDatabase.getInstance().getReference("new_technicals/XAUUSD/1/livePrice").setValue(price)
    /**
     * Substring match, so a price such as "2000.00" is also found inside a longer formatted value.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls only the first node that has a scroll-to-node action, so the text sought must be
     * inside that container.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    /**
     * Returns the scenario so a test can press back or close it; no interaction starts before the
     * screen title shows.
     */
    private fun open() = ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context, "paper_trading")).also {
        waitForText(context.getString(R.string.paper_trading))
    }

    @Test fun buyClosesAtTakeProfitWhenThePriceMoves() {
        goldPrice(2000.0)
        open()
        waitForText("2000.00")
        scrollTo("(TP) جني الأرباح")
        // Index 1 is the take-profit stepper; one step above the 2000 price gives 2001.
        compose.onAllNodesWithContentDescription("+")[1].performClick() // take profit 2001
        scrollTo(context.getString(R.string.buy))
        compose.onNodeWithText(context.getString(R.string.buy)).performClick()
        waitFor { account.openTrades.size == 1 }

        // 2002 is past the 2001 target, so this tick closes the trade.
        goldPrice(2002.0)
        waitFor { account.openTrades.isEmpty() }
        // The close is recorded at the 2001 target, not at the 2002 tick; with a 10 profit, the
        // 10,010 balance below means the account started at 10,000.
        assertEquals(TradeStatus.CLOSED_TP, account.closedTrades.single().status)
        assertEquals(2001.0, account.closedTrades.single().closePrice!!, 0.0)
        assertEquals(10010.0, account.balance, 0.001) // 1 point x 0.1 lot x 100
        assertEquals(1, account.winningTradesCount)
        // Back to the top of the list, where the balance is shown, before waiting for its
        // formatted value.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(0)
        waitForText("$10,010.00")
        // The log tab lists closed trades with their status written by enum name.
        scrollTo("السجل")
        compose.onNodeWithText("السجل").performClick()
        waitForText("CLOSED_TP")
    }

    @Test fun resetTakesTheChosenBalanceAndRefusesBelow100() {
        open()
        // Compose's test idling never settles under MainActivity while the dialog (it has a text
        // field) is up: frames by hand, actions straight on the semantics
        val frame = { compose.mainClock.advanceTimeByFrame() }
        fun reset(pick: () -> Unit, balance: Double) {
            compose.onNodeWithContentDescription("reset").performClick()
            // runCatching turns act's failure while the dialog is not yet composed into a retry;
            // here the action is only looked up, not run.
            waitFor { frame(); runCatching { act("Reset", SemanticsActions.OnClick) }.isSuccess }
            pick(); frame()
            // act returns the click lambda; the trailing () runs it.
            act("Reset", SemanticsActions.OnClick)()
            waitFor { frame(); account.balance == balance }
        }
        reset({ act("$25,000", SemanticsActions.OnClick)() }, 25000.0)
        // A reset clears profit as well as setting the balance.
        assertEquals(0.0, account.netProfit, 0.0)
        // Entering 50 in the custom field still yields 100, the minimum stated in the field's
        // label.
        reset({ act("رصيد مخصص (100$ كحد أدنى)", SemanticsActions.SetText)(AnnotatedString("50")) }, 100.0)
    }

    @Test fun onlyVipMaySwitchAutoTradingOn() {
        // BASIC with no trial left, so switching auto trading on must be refused.
        setPlan("BASIC")
        val scenario = open()
        // performClick needs exactly one match, so the auto-trading switch is the screen's only
        // toggleable node.
        compose.onNode(isToggleable()).performClick()
        // The refusal offers an upgrade button that leads to the plan screen awaited next.
        waitForText("ترقية الاشتراك")
        compose.onNodeWithText("ترقية الاشتراك").performClick()
        waitForText("اختر الخطة التجارية")
        assertFalse(account.isAutoTradingEnabled)

        // The plan changes while the plan screen is up; after the back press the same switch now
        // turns auto trading on.
        setPlan("PRO")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText(context.getString(R.string.paper_trading))
        compose.onNode(isToggleable()).performClick()
        waitFor { account.isAutoTradingEnabled }
    }

    @Test fun lotStepperRoundsToTheNextHundredth() {
        open()
        // Selecting 0.05 and then two "+" steps gives 0.07, a step of 0.01.
        scrollTo("0.05")
        compose.onNodeWithText("0.05").performClick()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("+").performClick()
        waitForText("0.07")
    }

    @Test fun breakEvenStopStaysOnLaterSignalSyncs_tickOfAnotherPairLeavesATradeAlone() {
        val repository = PaperTradingRepository.getInstance(context)
        // Enabled first so that the published signals open trades on their own.
        runBlocking { repository.setAutoTradingEnabled(true) }
        val signals = FirebaseDatabase.getInstance().getReference("signals")
        // A buy signal on EURUSD entering at 1.0850 with stop 1.0800 and TP1 at 1.0900.
        val msg = "إشارة | Infinity Trend\nالرمز: EURUSD\nالفريم: 15\nالنوع: شراء\nالدخول: 1.0850\nالخسارة: 1.0800\nTP1: 1.0900"
        fun publish(key: String, text: String) = signals.child(key).setValue(mapOf("message" to text, "timestamp" to System.currentTimeMillis()))
        publish("s1", msg)
        waitFor { account.openTrades.size == 1 }
        // The same signal with a TP1-hit line moves the stop to the 1.0850 entry.
        publish("s2", "$msg\nTP1 HIT ✅")
        waitFor { account.openTrades.single().stopLoss == 1.0850 } // break-even
        // This pass reads s1 again, with its original 1.0800 stop.
        publish("s3", msg.replace("EURUSD", "GBPUSD")) // the list is synced again
        waitFor { account.openTrades.size == 2 }
        runBlocking { repository.processSignalList(emptyList()) } // waits for that pass to end
        // Stored as EUR/USD; after the resync the stop must still be the break-even 1.0850, not
        // s1's 1.0800.
        assertEquals(1.0850, account.openTrades.single { it.symbol == "EUR/USD" }.stopLoss!!, 0.0)

        runBlocking {
            repository.openManualTrade("EUR/GBP", isBuy = true, lotSize = 0.1, entryPrice = 0.8500, stopLoss = 0.8400)
            repository.processMarketPrice("GBP/USD", 1.2950)
        }
        // A GBP/USD tick leaves the EUR/GBP trade at its 0.85 entry price.
        assertEquals(0.85, account.openTrades.single { it.symbol == "EUR/GBP" }.currentPrice, 0.0)
    }

    @Test fun forexStepsOpenTheTradeAtTheUnroundedLevels() {
        open()
        compose.onNodeWithText("EUR/USD").performClick()
        scrollTo("(TP) جني الأرباح")
        compose.onAllNodesWithContentDescription("-")[0].performClick() // stop loss 1.0845
        compose.onAllNodesWithContentDescription("+")[1].performClick() // take profit 1.0855
        scrollTo(context.getString(R.string.buy))
        compose.onNodeWithText(context.getString(R.string.buy)).performClick()
        waitFor { account.openTrades.size == 1 }
        val trade = account.openTrades.single()
        // Compared to the trade's own entry with 1e-9 tolerance, so the levels are exactly entry ±
        // 0.0005, not values rounded for display.
        assertEquals(trade.entryPrice - 0.0005, trade.stopLoss!!, 1e-9)
        assertEquals(trade.entryPrice + 0.0005, trade.takeProfit!!, 1e-9)
    }

    @Test fun leavingTheScreenRemovesItsGoldPriceListener() {
        val registrations = FirebaseDatabase::class.java.getDeclaredField("registrations").apply { isAccessible = true }
        // Counts registrations whose listener class name starts with the view model's name, which
        // includes nested and anonymous classes declared inside it.
        fun goldListeners() = (registrations.get(FirebaseDatabase.getInstance()) as List<*>).toList().count { r ->
            r!!.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(r).javaClass.name
                .startsWith(PaperTradingViewModel::class.java.name)
        }
        val scenario = open()
        // Exactly one gold price listener while the screen is shown.
        assertEquals(1, goldListeners())
        scenario.close() // the activity finishes, so the screen's view model is cleared
        assertEquals(0, goldListeners())
    }
}
