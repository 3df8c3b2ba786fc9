/*
 * Shows SubscriptionPlansScreen to a newly signed-in user with no plan set and presses the Pro
 * subscribe button, which must start an activity whose data is a WhatsApp link. It then writes the
 * fields an admin sets for a paid plan and recreates the screen. After that, the current-plan
 * badge must name Pro. Database and Auth are reset after each test.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.technoprofit.data.model.UserData
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionPlansTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @After fun reset() = resetStandIns()

    @Test
    fun subscribingOpensWhatsAppAndTheProPlanIsCurrentOnlyOnceTheAdminSetsIt() {
        val uid = signInWith(UserData(name = "Omar"))
        // Changing visit changes the key, which throws away the screen's composition and builds it
        // again, so everything it remembered starts over as on a new visit.
        val visit = mutableIntStateOf(0)
        compose.setContent { key(visit.intValue) { SubscriptionPlansScreen(onBack = {}) } }
        val subscribePro = "اشترك في برو Pro (\$39)"
        // The test waits for the plain current-plan badge before clicking, so the plan has been
        // shown once before the button is pressed.
        compose.waitUntil(5000) { compose.onAllNodesWithText("باقتك الحالية ✅").fetchSemanticsNodes().isNotEmpty() }

        compose.onNode(hasScrollAction()).performScrollToNode(hasText(subscribePro))
        compose.onNodeWithText(subscribePro).performClick()
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // hands back the intent the click started, and its data string is the link that was
        // opened.
        val opened = shadowOf(compose.activity).nextStartedActivity.dataString!!
        assertTrue(opened, opened.startsWith("https://wa.me/900000000000?text="))

        // What the admin panel writes for a paid plan.
        FirebaseDatabase.getInstance().getReference("users/$uid")
            .updateChildren(mapOf("planType" to "PRO", "vipUntil" to System.currentTimeMillis() + 30L * 86_400_000))
        // The vipUntil written above is 30 days ahead: 30 × 86,400,000 ms = 2,592,000,000 ms.
        // runOnIdle bumps visit only after the update has been applied.
        compose.runOnIdle { visit.intValue++ }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("باقتك الحالية (برو) ✅"))
        compose.onNodeWithText("باقتك الحالية (برو) ✅").assertExists()
    }
}
