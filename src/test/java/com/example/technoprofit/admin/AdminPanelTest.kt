/*
 * Drives the admin composables under Robolectric against the FirebaseDatabase and FirebaseAuth
 * state, which setUp resets before each test, together with HttpStandIn. Helpers create and sign
 * in accounts, read paths back with runBlocking, and type into or click fields found by their
 * labels. The latest helper collects a flow on the main scope while pumping the main looper. Each
 * test fills in a screen and then checks either the written database nodes or the services that
 * read them back, which covers the format those readers expect.
 */
package com.example.technoprofit.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.technoprofit.data.remote.GoldAnalysisService
import com.example.technoprofit.data.remote.GoldDetailsResult
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.screens.admin.AdminScreen
import com.example.technoprofit.ui.screens.admin.PublishGoldAnalysisScreen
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
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.FirebaseCalendarService
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.example.technoprofit.ui.screens.admin.AddEconomicEventScreen
import com.example.technoprofit.ui.screens.admin.AddSignalScreen
import com.example.technoprofit.ui.screens.market.EconomicEvent
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AdminPanelTest {
    @get:Rule val compose = createComposeRule()
    private val db get() = FirebaseDatabase.getInstance()
    /**
     * The latest collectors launch on this Main-dispatcher scope. tearDown cancels it, so no
     * collector outlives its test.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    @Before fun setUp() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
        HttpStandIn.clear()
    }

    @After fun tearDown() = scope.cancel()

    /** Creates and signs in an account, with its users/{uid} node. */
    private fun account(email: String, fields: Map<String, Any> = emptyMap()): String = runBlocking {
        // The newly created account is also the signed-in one, so the screen under test sees the
        // last account made as the current user.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123").await().user!!.uid
        // setValue replaces the whole node. The extra fields are added after uid and email, so on
        // a duplicate key they win.
        db.getReference("users/$uid").setValue(mapOf("uid" to uid, "email" to email) + fields).await()
        uid
    }

    private fun signIn(email: String) = runBlocking { FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret123").await() }

    private fun read(path: String): DataSnapshot = runBlocking { db.getReference(path).get().await() }

    /**
     * Returns the last value once until accepts it or 5 s pass. On timeout it returns the last
     * value anyway, and it throws NullPointerException if nothing was emitted. The collector keeps
     * running until tearDown cancels the scope.
     */
    private fun <T> latest(flow: Flow<T>, until: (T) -> Boolean): T {
        var last: T? = null
        scope.launch { flow.collect { last = it } }
        val deadline = System.currentTimeMillis() + 5_000
        while (last?.let(until) != true && System.currentTimeMillis() < deadline) {
            // The collector runs on Dispatchers.Main, which under Robolectric only advances when
            // the main looper is idled. Without this the loop would just wait out the deadline.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return last!!
    }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    /**
     * onFirst takes the first match, because a text can appear on more than one node. Scrolling
     * first brings that node into view before it is clicked.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    @Test fun onlyTheOwnerStaysOnThePanel() {
        account("someone@app.example")
        var backs = 0
        var who by mutableIntStateOf(0)
        // key(who) drops and recreates AdminScreen when who changes, so its access check runs
        // again for the newly created account.
        compose.setContent { key(who) { AdminScreen(onNavigateBack = { backs++ }) } }
        compose.waitForIdle()
        // The first account is sent back exactly once.
        assertEquals(1, backs)

        account("owner@app.example")
        who = 1
        compose.waitForIdle()
        // The count stays at 1 because the second account is kept on the panel, whose title is
        // shown.
        assertEquals(1, backs)
        compose.onNodeWithText("لوحة تحكم المدير (Admin Panel)").assertExists()
    }

    @Test fun ownerTopsUpAndActivatesAPlanThatUnlocksVipContent() {
        val trader = account("trader@app.example", mapOf("balance" to 5.0))
        // The analysis is published while the trader is signed in without a plan, so getDetails
        // must come back Locked.
        val analysisId = runBlocking { GoldAnalysisService().publish(com.example.technoprofit.data.model.GoldAnalysisPreview(title = "t"), com.example.technoprofit.data.model.GoldAnalysisDetails(mainScenario = "m")) }
        assertEquals(GoldDetailsResult.Locked, runBlocking { GoldAnalysisService().getDetails(analysisId) })
        account("owner@app.example")
        compose.setContent { AdminScreen(onNavigateBack = {}) }

        type("بريد الوكيل أو العميل إلكترونياً (Email)", "trader@app.example")
        compose.onNodeWithContentDescription("بحث").performScrollTo().performClick()
        compose.waitForIdle()
        type("مبلغ USD", "20")
        click("شحن")
        compose.waitForIdle()
        // The starting balance of 5.0 plus the typed 20 gives 25.0, and exactly one
        // wallet_transactions entry records 20.0 USD.
        assertEquals(25.0, read("users/$trader/balance").getValue(Double::class.java)!!, 0.0)
        val log = read("wallet_transactions/$trader").children.single()
        assertEquals(listOf(20.0, "USD"), listOf(log.child("amount").getValue(Double::class.java), log.child("currency").value))

        compose.mainClock.advanceTimeBy(10_000) // the top-up snackbar goes away
        type("أيام الاشتراك", "30")
        click("تفعيل")
        compose.waitForIdle()
        assertEquals("PRO", read("users/$trader/planType").value)
        // After 30 days are activated, vipUntil must lie in the future. Signing back in as the
        // trader then turns the earlier Locked details into Success.
        assertTrue(read("users/$trader/vipUntil").getValue(Long::class.java)!! > System.currentTimeMillis())
        signIn("trader@app.example")
        assertTrue(runBlocking { GoldAnalysisService().getDetails(analysisId) } is GoldDetailsResult.Success)
    }

    @Test fun broadcastFromThePanelIsWritten() {
        account("owner@app.example")
        compose.setContent { AdminScreen(onNavigateBack = {}) }
        type("عنوان الإشعار", "Gold alert")
        type("نص الرسالة", "Gold broke 2400")
        click("إرسال")
        compose.waitForIdle()
        val sent = read("broadcast_notifications").children.single()
        assertEquals(listOf("Gold alert", "Gold broke 2400"), listOf(sent.child("title").value, sent.child("body").value))
    }

    @Test fun publishedAnalysisIsListedAndPushedThroughTheWebhook() {
        HttpStandIn.start()
        account("owner@app.example")
        // The webhook URL is read from admin_config, so publishing posts to it through
        // HttpStandIn. The test waits for that post before it reads the list.
        db.getReference("admin_config/push_webhook_url").setValue("https://push.example/hook")
        compose.setContent { PublishGoldAnalysisScreen(onBack = {}) }
        type("العنوان *", "Gold weekly")
        type("السيناريو الأساسي *", "Buy the dip")
        click("📣 نشر التحليل")
        compose.waitUntil(10_000) { HttpStandIn.webhookPosts.isNotEmpty() }
        val listed = latest(GoldAnalysisService().observePreviews(50)) { it.isNotEmpty() }
        assertEquals("Gold weekly", listed.single().title)
        // The posted body must carry the generated analysis id, which ties the push to the listed
        // preview.
        assertTrue(HttpStandIn.webhookPosts.single().body.contains(listed.single().id))
    }

    @Test fun economicEventIsSavedInTheCalendarFormat() {
        account("owner@app.example")
        compose.setContent { AddEconomicEventScreen(onBack = {}) }
        // Saving with empty fields shows the required-fields message. The later single() shows
        // that this first save wrote no event.
        click("حفظ الخبر")
        compose.onNodeWithText("يرجى ملء الحقول الأساسية").assertExists()

        type("عنوان الخبر (عربي)", "الوظائف الأمريكية")
        type("التاريخ (dd/MM)", "09/12")
        type("الوقت", "18:00")
        click("حفظ الخبر")
        val events: List<EconomicEvent> = latest(FirebaseCalendarService().getCalendarFlow()) { it.isNotEmpty() }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The dd/MM date 09/12 and the time 18:00 are stored with the current year as year-12-09
        // 18:00.
        assertEquals("$year-12-09 18:00", events.single().date)
        assertEquals("الوظائف الأمريكية", events.single().titleAr)
    }

    @Test fun publishedVipSignalIsReadBackByAVipUser() {
        account("owner@app.example", mapOf("role" to "ADMIN")) // the publisher reads the vault's tradeRef key
        compose.setContent { AddSignalScreen(onNavigateBack = {}) }
        type("سعر الدخول", "2350.5")
        type("وقف الخسارة (SL)", "2340")
        type("TP1", "2360")
        click("نشر الإشارة")
        compose.waitForIdle()
        // The reader is a separate PRO account created after publishing, so the read goes through
        // that account's session rather than the publisher's.
        account("vip@app.example", mapOf("planType" to "PRO"))
        assertTrue(read("signals_vip").hasChildren())
        val signals: List<Signal> = latest(FirebaseSignalService().getSignalsFlow()) { list -> list.any { it.entry == "2350.5" } }
        val signal = signals.single()
        // Pair and type were never typed, so XAUUSD and BUY come from the screen itself. The TP1
        // text 2360 becomes the single tps entry 2360.0.
        assertEquals(listOf("XAUUSD", "BUY", "2340"), listOf(signal.pair, signal.type, signal.sl))
        assertEquals(listOf(2360.0), signal.tps)
    }
}
