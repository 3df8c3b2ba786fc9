/*
 * Publishes a gold analysis through GoldAnalysisService, creates a user on the BASIC plan, and
 * walks the list and detail screens inside one composition. The detail screen must show the VIP
 * upgrade prompt for a BASIC user and a not-found message for an unknown id. After the plan is
 * switched to PRO, the same detail must show the full content. The @After step resets the database
 * and auth instances so no published analysis or user reaches the next test.
 */
package com.example.technoprofit.ui.screens.goldanalysis

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.technoprofit.data.model.GoldAnalysisDetails
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.GoldAnalysisService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class GoldAnalysisScreensTest {
    @get:Rule val rule = createComposeRule()

    @After fun reset() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Runs in runBlocking so the database and auth tasks can be awaited before any UI is set.
     */
    @Test fun listOpensDetail_lockedWithoutVip_detailsWithVip_missingIdNotFound() = runBlocking<Unit> {
        val id = GoldAnalysisService().publish(
            GoldAnalysisPreview(title = "XAU daily", bias = "BULLISH"),
            GoldAnalysisDetails(supports = "2300, 2280", mainScenario = "Buy above 2300")
        )
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("gold@mail.example", "secret123").await()
        // The plan is read from users/<uid>/planType; the test keeps this reference to change the
        // plan later.
        val plan = FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/planType")
        plan.setValue("BASIC").await()

        // The state is created outside composition, so setting it from the test body below
        // recomposes into a different screen.
        var opened by mutableStateOf<String?>(null)
        var upgraded = false
        rule.setContent {
            val current = opened
            if (current == null) GoldAnalysisListScreen(onNavigateBack = {}, onNavigateToDetail = { opened = it })
            else GoldAnalysisDetailScreen(current, onNavigateBack = {}, onNavigateToSubscriptionPlans = { upgraded = true })
        }
        waitForText("XAU daily")
        rule.onNodeWithText("XAU daily").performClick()
        // A BASIC plan must lock the details behind the upgrade button, and pressing it must call
        // onNavigateToSubscriptionPlans.
        waitForText("الترقية إلى VIP")
        rule.onNodeWithText("الترقية إلى VIP").performClick()
        assertTrue(upgraded)

        // An id with no stored analysis must show the not-found text instead of locked or full
        // content.
        opened = "missing"
        waitForText("التحليل غير موجود")

        // The plan changes before the detail is reopened, so the screen reads PRO when it loads
        // the analysis.
        plan.setValue("PRO").await()
        opened = id
        // The stored supports "2300, 2280" are shown split and joined with a bullet, as "2300 •
        // 2280".
        waitForText("2300 • 2280")
        rule.onNodeWithText("Buy above 2300").assertExists()
    }
}
