/*
 * An admin account publishes one EURUSD and one XAUUSD signal through VipSignalVault. A regular
 * user is then signed in with vipUntil set to 0, and the full MainActivity is launched. The free
 * tab must list EURUSD with its entry price. On the VIP tab, the XAUUSD card must show the unlock
 * label, and its entry price must not appear anywhere. AppHost.reset runs before each test.
 */
package com.example.technoprofit.ui.screens.signals

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.data.remote.VipSignalVault
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.AppHost.done
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SignalsScreenTest {
    /**
     * createEmptyComposeRule sets no content of its own; it attaches to the activity that
     * ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Before fun reset() = AppHost.reset(context)

    @Test fun freeTabShowsFreeSignal_vipTabShowsLockedCardToBasicUser() {
        // runBlocking waits for every awaited write and publish, so both signals are stored before
        // the app starts.
        runBlocking {
            // published by an admin (AddSignalScreen), who may read the VIP vault
            val auth = FirebaseAuth.getInstance()
            auth.createUserWithEmailAndPassword("admin@user.example", "secret123").await()
            // The ADMIN role is written for the current user before the publish calls run.
            FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/role").setValue("ADMIN").await()
            VipSignalVault.publish("s1", "إشارة | Infinity Trend\nالرمز: EURUSD\nالفريم: 15\nالدخول: 1.0850\nالخسارة: 1.0800\nTP1: 1.0900", 1L)
            VipSignalVault.publish("s2", "إشارة | Infinity Trend\nالرمز: XAUUSD\nالفريم: 1\nالدخول: 2350.50\nالخسارة: 2340.00\nTP1: 2355.00", 2L)
        }
        val user = AppHost.signIn(context, "signals@user.example")
        // Sign-up grants a two-hour VIP trial; this user's trial is over.
        FirebaseDatabase.getInstance().getReference("users/${user.uid}/vipUntil").setValue(0).done()
        ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context))
        waitFor(context.getString(R.string.nav_signals))
        compose.onNodeWithText(context.getString(R.string.nav_signals)).performClick()
        waitFor("EURUSD")
        compose.onNodeWithText("سعر الدخول: 1.0850").assertExists()
        compose.onNodeWithText(context.getString(R.string.vip_signals)).performClick()
        waitFor("XAUUSD")
        compose.onNodeWithText(context.getString(R.string.unlock_signal)).assertExists()
        // With substring = true, the price is found even inside longer text, so the locked card
        // must not contain 2350.50 in any form.
        compose.onNodeWithText("2350.50", substring = true).assertDoesNotExist()
    }
}
