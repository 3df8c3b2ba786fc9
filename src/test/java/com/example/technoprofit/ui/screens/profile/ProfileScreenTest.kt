/*
 * Composes ProfileScreen for a user seeded into the database, checks the name and combined
 * balance, and redeems points for VIP. It also checks that signing out leaves ProfileViewModel's
 * theme and balance-visibility settings as they were. Each test initialises FirebaseApp first and
 * resets the database and auth instances afterwards.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.R
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // What the manifest's FirebaseInitProvider does at app start (Robolectric creates no providers).
    @Before fun firebaseApp() { FirebaseApp.initializeApp(app) }

    @After fun reset() { FirebaseDatabase.resetForTests(); FirebaseAuth.getInstance().reset() }

    @Test
    fun showsSeededUserAndRedeemsFiftyPointsForVip() {
        // The task's result is read at once, without awaiting it.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("sara@mail.example", "secret1").result.user!!.uid
        val userRef = FirebaseDatabase.getInstance().getReference("users/$uid")
        // points 60 leaves enough for one 50-point redemption; balance 120.5 plus usdtBalance 30.0
        // is the $150.50 shown below.
        userRef.setValue(UserData(uid, "Sara", "sara@mail.example", "SARA01", points = 60, balance = 120.5, usdtBalance = 30.0))

        compose.setContent {
            ProfileScreen(ProfileViewModel(app), AuthViewModel(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
        }
        compose.onNodeWithText("Sara").assertExists()
        compose.onNodeWithText("$150.50").assertExists()
        compose.onNodeWithText(app.getString(R.string.upgrade_vip)).assertExists()

        val redeem = app.getString(R.string.redeem_points_msg)
        // The redeem row may be below the fold, so the scrollable container is scrolled to it
        // before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(redeem))
        compose.onNodeWithText(redeem).performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.vip_active)).fetchSemanticsNodes().isNotEmpty() }

        val stored = userRef.get().result.getValue(UserData::class.java)!!
        // Redeeming takes 50 of the 60 points, leaving 10, and sets vipUntil to a time after the
        // redemption.
        assertEquals(10, stored.points)
        assertTrue(stored.vipUntil > System.currentTimeMillis())
    }

    @Test
    fun signOutKeepsTheStoredSettings() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("omar@mail.example", "secret1")
        // The view model is created after the user exists; the theme and balance visibility are
        // changed before sign-out.
        val model = ProfileViewModel(app)
        model.setTheme(AppTheme.GOLD)
        model.toggleBalanceVisibility()
        FirebaseAuth.getInstance().signOut()
        shadowOf(Looper.getMainLooper()).idle()
        // After sign-out and a looper idle, the theme must still be GOLD and the balance hidden,
        // so the toggle set visibility to false and sign-out did not reset it.
        assertEquals(AppTheme.GOLD to false, model.uiState.value.selectedTheme to model.uiState.value.isBalanceVisible)
    }
}
