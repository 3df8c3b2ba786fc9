/*
 * Hosts the home screen as a navigation destination. On first composition it pushes onboarding if
 * that is not yet done. It then maps each home callback to a navigate call, an external link
 * opener or a guarded admin jump. The context, controller and AuthViewModel are passed in at
 * construction and shared by every callback.
 */
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.home.openYouTubeVideo as openExternalLink
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.home.HomeScreen
import com.example.technoprofit.ui.screens.home.HomeViewModel
import com.example.technoprofit.ui.screens.onboarding.OnboardingPrefs

/**
 * الشاشة الرئيسية؛ تفتح شاشة التعريف أولاً إن لم تكتمل بعد
 */
class HomeDestination(
    private val context: Context,
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Keyed on Unit, the check runs once when this entry enters composition, not on each
        // recomposition. Home is still composed, and onboarding is pushed on top of it.
        LaunchedEffect(Unit) {
            if (!OnboardingPrefs.isDone(context)) {
                navController.navigate("onboarding")
            }
        }
        // viewModel() takes its owner from the composition, so recompositions get the same
        // HomeViewModel back instead of a new one.
        val homeViewModel: HomeViewModel = viewModel()
        // Resource URLs go to openYouTubeVideo, imported under an alias. The admin callback reads
        // the current user at tap time and does nothing when there is no user or the email
        // differs.
        HomeScreen(
            viewModel = homeViewModel,
            onNavigateToBrokers = {
                navController.navigate(Screen.BrokersList.route)
            },
            onNavigateToResource = { url ->
                openExternalLink(context, url)
            },
            onNavigateToAdmin = {
                // Only the admin account may open the admin panel
                val user = authViewModel.currentUser.value
                if (user?.email == "owner@app.example") navController.navigate("admin_panel")
            },
            onNavigateToChat = {
                navController.navigate("chat_assistant")
            },
            onNavigateToPaperTrading = {
                navController.navigate(Screen.PaperTrading.route)
            },
            onNavigateToSubscriptionPlans = {
                navController.navigate(Screen.SubscriptionPlans.route)
            },
            onNavigateToGoldAnalysisDetail = { id ->
                navController.navigate(Screen.GoldAnalysisDetail.createRoute(id))
            },
            onNavigateToGoldAnalyses = {
                navController.navigate(Screen.GoldAnalyses.route)
            }
        )
    }
}
