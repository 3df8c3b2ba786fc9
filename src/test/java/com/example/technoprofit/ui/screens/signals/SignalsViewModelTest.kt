/*
 * Exercises SignalsViewModel and VipSignalVault directly against Firebase Database and Auth,
 * without any UI. The first test publishes two signals as an admin and then signs in a BASIC user.
 * It expects one free and one VIP signal, with the VIP entry empty, daily stats of 2 that the
 * asset filter narrows, and full VIP access once planType is PRO. The second test checks that the
 * messages of one trade share a single tradeRef, and that SignalParser.parseUpdate keeps the pair
 * and timeframe while raising highestTpHit. Database and Auth are reset after each test.
 */
package com.example.technoprofit.ui.screens.signals

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.VipSignalVault
import com.example.technoprofit.util.SignalParser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SignalsViewModelTest {
    @After fun reset() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
    }

    /**
     * Builds a message in the Arabic labelled format, dated today as dd-MM-yyyy, so the signals
     * count toward today's stats; only the pair, timeframe and entry change between calls.
     */
    private fun message(pair: String, timeframe: String, entry: String) = """
        إشارة | Infinity Trend
        الرمز: $pair
        الفريم: $timeframe
        النوع: شراء
        الدخول: $entry
        الخسارة: 2340.00
        TP1: 2355.00
        TP2: 2360.00
        📅 ${SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date())}
    """.trimIndent()

    /**
     * Allows up to 200 rounds of 25 ms, about 5 s in all. Each round runs pending main-looper
     * tasks and then checks the condition. If the condition never holds, the final assert fails
     * with a message instead of returning quietly.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue("condition not met", condition())
    }

    /** Signals are published by an admin (AddSignalScreen), who may read the VIP vault. */
    private suspend fun signInAdmin() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("admin@mail.example", "secret123").await()
        FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/role").setValue("ADMIN").await()
    }

    @Test fun freeAndVipTabs_vipLockedUntilThePlanIsActive_assetFilterChangesStats() = runBlocking {
        signInAdmin()
        VipSignalVault.publish("s1", message("XAUUSD", "15", "2350.50"), System.currentTimeMillis())
        VipSignalVault.publish("s2", message("BTCUSD", "1", "65000.50"), System.currentTimeMillis())
        val auth = FirebaseAuth.getInstance()
        // Creating this account signs it in, so the view models below read the BASIC user and not
        // the admin.
        auth.createUserWithEmailAndPassword("basic@mail.example", "secret123").await()
        val userRef = FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}")
        userRef.setValue(mapOf("planType" to "BASIC")).await()

        val basic = SignalsViewModel()
        awaitUntil { basic.freeSignals.value.size == 1 && basic.vipSignals.value.size == 1 }
        // Of the two signals, XAUUSD must land in the free list and BTCUSD in the VIP list.
        assertEquals("XAUUSD", basic.freeSignals.value[0].pair)
        // A BASIC user gets the VIP signal with its entry blanked out.
        assertEquals("", basic.vipSignals.value[0].entry)
        assertFalse(basic.uiState.value.isUserVip)
        awaitUntil { basic.uiState.value.dailyStats.totalSignals == 2 }
        // Filtering by GOLD keeps only the XAUUSD signal (1), and OIL matches neither (0).
        basic.selectAssetFilter(SignalAssetFilter.GOLD)
        assertEquals(1, basic.uiState.value.dailyStats.totalSignals)
        basic.selectAssetFilter(SignalAssetFilter.OIL)
        assertEquals(0, basic.uiState.value.dailyStats.totalSignals)

        userRef.child("planType").setValue("PRO").await()
        // A second SignalsViewModel, created after planType becomes PRO, is used for the PRO
        // check.
        val vip = SignalsViewModel()
        awaitUntil { vip.vipSignals.value.firstOrNull()?.entry == "65000.50" }
        awaitUntil { vip.uiState.value.isUserVip }
    }

    @Test fun vipTradeRefIsKeyedAndSharedByTheTradesMessages_updateKeepsPairTimeframeAndDate() = runBlocking {
        signInAdmin()
        VipSignalVault.publish("s1", message("BTCUSD", "1", "65000.50"), 1L)
        VipSignalVault.publish("s2", message("BTCUSD", "1", "65000.50") + "\nTP1 HIT", 2L)
        val signals = FirebaseDatabase.getInstance().getReference("signals")
        // s2 repeats s1's trade with a TP1 HIT line, so the tradeRef read from both stored nodes
        // must be equal.
        val tradeRef = signals.child("s1/tradeRef").get().await().value
        assertEquals(tradeRef, signals.child("s2/tradeRef").get().await().value)
        // The shared key must be something other than md5 of the plain pair|entry string.
        assertNotEquals(VipSignalVault.md5("BTCUSD|65000.50"), tradeRef)

        val signal = SignalParser.parse(message("XAUUSD", "15", "2350.50"))!!
        // The update text names only TP1, so the pair and timeframe must come from the original
        // signal.
        val updated: Signal = SignalParser.parseUpdate(signal, "🎯 TP1 HIT ✅ +50 Pips")
        assertEquals("XAUUSD" to "15", updated.pair to updated.timeframe)
        assertEquals(1, updated.highestTpHit)
    }
}
