/*
 * Checks two home screen behaviours under Robolectric. The daily report dialog opens, its action
 * leads to chat, and it stays dismissed for a newly built model. The logo opens the admin route
 * only for one particular account. setUp resets the database and auth state and serves a gold
 * price so the home screen can load.
 */
package com.example.technoprofit.home

import android.app.Application
import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.HomeDestination
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.home.HomeScreen
import com.example.technoprofit.ui.screens.home.HomeViewModel
import com.example.technoprofit.ui.screens.onboarding.OnboardingPrefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().reset()
        HttpStandIn.start()
        HttpStandIn.clear()
        HttpStandIn.setPrice("XAU", 2431.5, 2400.0)
    }

    @Test
    fun dailyAiReportShowsOnce_continueOpensChat() {
        var chatOpened = false
        // A fresh model: the default view-model factory keeps the first test's Application.
        compose.setContent { HomeScreen(viewModel = remember { HomeViewModel(app) }, onNavigateToChat = { chatOpened = true }) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("تقرير الذهب اليومي 🤖").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("ناقش التقرير مع TP AI").performClick()
        compose.waitForIdle()

        assertTrue(chatOpened)
        compose.onNodeWithText("تقرير الذهب اليومي 🤖").assertDoesNotExist()
        // A second HomeViewModel built from the same Application starts with showAiReportDialog
        // false, so the shown state is kept outside the model.
        assertFalse(HomeViewModel(app).uiState.value.showAiReportDialog)
    }

    @Test
    fun logoOpensAdminPanelOnlyForOwner() {
        // Onboarding is marked done and the report setting is turned off, so neither one covers
        // the logo.
        OnboardingPrefs.markDone(app)
        app.getSharedPreferences("techno_settings", Context.MODE_PRIVATE).edit().putBoolean("show_ai_gold_report", false).commit()
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("trader@mail.example", "secret123")
        val authViewModel = AuthViewModel()
        compose.setContent {
            val context = LocalContext.current
            val nav = rememberNavController()
            NavHost(nav, "home") {
                // HomeDestination returns the content of the home route. It is invoked with the
                // NavHost scope and back-stack entry, so its logo handler can navigate to
                // admin_panel.
                composable("home") { HomeDestination(context, nav, authViewModel)(this, it) }
                composable("admin_panel") { Text("ADMIN_PANEL") }
            }
        }

        compose.onNodeWithContentDescription("Orbitline Markets").performClick()
        // The first account is not let through, so admin_panel stays absent.
        compose.onNodeWithText("ADMIN_PANEL").assertDoesNotExist()

        auth.signOut()
        // The current user changes without rebuilding the content. The shared AuthViewModel must
        // pick up the new account for the same logo click to open admin_panel.
        auth.createUserWithEmailAndPassword("owner@app.example", "secret123")
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Orbitline Markets").performClick()
        compose.onNodeWithText("ADMIN_PANEL").assertExists()
    }
}
