package com.example.technoprofit.admin

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.FirebaseCalendarService
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.example.technoprofit.ui.screens.admin.AddEconomicEventScreen
import com.example.technoprofit.ui.screens.admin.AddSignalScreen
import com.example.technoprofit.ui.screens.market.EconomicEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AdminFormsTest {
    @get:Rule val compose = createComposeRule()
    private val db get() = FirebaseDatabase.getInstance()
    private val scope = CoroutineScope(Dispatchers.Main)

    @Before fun setUp() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
    }

    @After fun tearDown() = scope.cancel()

    /** Creates and signs in an account, with its users/{uid} node. */
    private fun account(email: String, fields: Map<String, Any> = emptyMap()): String = runBlocking {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123").await().user!!.uid
        db.getReference("users/$uid").setValue(mapOf("uid" to uid, "email" to email) + fields).await()
        uid
    }

    private fun read(path: String): DataSnapshot = runBlocking { db.getReference(path).get().await() }

    private fun <T> latest(flow: Flow<T>, until: (T) -> Boolean): T {
        var last: T? = null
        scope.launch { flow.collect { last = it } }
        val deadline = System.currentTimeMillis() + 5_000
        while (last?.let(until) != true && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return last!!
    }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    @Test fun economicEventIsSavedInTheCalendarFormat() {
        account("owner@app.example")
        compose.setContent { AddEconomicEventScreen(onBack = {}) }
        click("حفظ الخبر")
        compose.onNodeWithText("يرجى ملء الحقول الأساسية").assertExists()

        type("عنوان الخبر (عربي)", "الوظائف الأمريكية")
        type("التاريخ (dd/MM)", "09/12")
        type("الوقت", "18:00")
        click("حفظ الخبر")
        val events: List<EconomicEvent> = latest(FirebaseCalendarService().getCalendarFlow()) { it.isNotEmpty() }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals("$year-12-09 18:00", events.single().date)
        assertEquals("الوظائف الأمريكية", events.single().titleAr)
    }

    @Test fun publishedVipSignalIsReadBackByAVipUser() {
        account("owner@app.example")
        compose.setContent { AddSignalScreen(onNavigateBack = {}) }
        type("سعر الدخول", "2350.5")
        type("وقف الخسارة (SL)", "2340")
        type("TP1", "2360")
        click("نشر الإشارة")
        compose.waitForIdle()
        account("vip@app.example", mapOf("planType" to "PRO"))
        assertTrue(read("signals_vip").hasChildren())
        val signals: List<Signal> = latest(FirebaseSignalService().getSignalsFlow()) { list -> list.any { it.entry == "2350.5" } }
        val s = signals.single()
        assertEquals(listOf("XAUUSD", "BUY", "2340"), listOf(s.pair, s.type, s.sl))
        assertEquals(listOf(2360.0), s.tps)
    }
}
