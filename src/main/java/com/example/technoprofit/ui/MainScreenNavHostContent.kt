/*
 * Builds the app's Compose navigation graph, mapping each route string to the screen that draws
 * it. An instance is created with the controller, start route, view models, context and
 * current-user state, and is then called as a composable with the scaffold's inner padding. Every
 * destination except Academy gets the same NavHostController, so screens move between one another
 * through it. Auth and profile screens share one AuthViewModel instance. One reduceMotion flag
 * turns every transition off.
 */
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.technoprofit.ui.motion.MotionSpec
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.AcademyMainScreen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.goldanalysis.GoldAnalysisDetailScreen
import com.example.technoprofit.ui.screens.profile.ProfileViewModel
import com.google.firebase.auth.FirebaseUser

/**
 * Constructor values are fixed for the instance. Only currentUser can change afterwards, because
 * it is a State that the chat assistant reads.
 */
internal class MainScreenNavHostContent(
    private val navController: NavHostController,
    private val startDest: String,
    private val reduceMotion: Boolean,
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val profileViewModel: ProfileViewModel,
    private val currentUser: State<FirebaseUser?>
) {
    /**
     * The invoke operator lets an instance be called like a function. The padding is applied to
     * the whole host, so every destination sits inside the scaffold's bars.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // A forward entry fades in over MEDIUM and rises from one twenty-fourth of its height, so
        // a 2400 px screen starts 100 px lower. Exits use SHORT, so the outgoing screen fades
        // before the incoming one settles. A pop exit mirrors the entry by sliding down the same
        // fraction.
        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = Modifier.padding(innerPadding),
            enterTransition = {
                if (reduceMotion) EnterTransition.None
                else fadeIn(animationSpec = tween(MotionSpec.MEDIUM)) +
                    slideInVertically(animationSpec = tween(MotionSpec.MEDIUM)) { h -> h / 24 }
            },
            exitTransition = {
                if (reduceMotion) ExitTransition.None
                else fadeOut(animationSpec = tween(MotionSpec.SHORT))
            },
            popEnterTransition = {
                if (reduceMotion) EnterTransition.None
                else fadeIn(animationSpec = tween(MotionSpec.MEDIUM))
            },
            popExitTransition = {
                if (reduceMotion) ExitTransition.None
                else fadeOut(animationSpec = tween(MotionSpec.SHORT)) +
                    slideOutVertically(animationSpec = tween(MotionSpec.SHORT)) { h -> h / 24 }
            }
        ) {
            // Most destinations are wrapper objects called with the AnimatedContentScope (this)
            // and the back-stack entry (it). A new wrapper is built each time the route's content
            // composes.
            composable(Screen.Login.route) { MainScreenLoginRoute(authViewModel, navController)(this, it) }
            composable(Screen.SignUp.route) { SignUpComposable(authViewModel, navController)(this, it) }
            composable(Screen.EmailVerification.route) { EmailVerificationDestination(authViewModel, navController).Content(this, it) }
            // Routes such as this one are literal strings rather than Screen entries, so any
            // navigate call must use exactly the same text.
            composable("onboarding") { OnboardingDestination(navController).Content(this, it) }
            composable(Screen.Home.route) { HomeDestination(context, navController, authViewModel)(this, it) }
            composable("admin_panel") { AdminDestination(navController)(this, it) }
            composable("admin_gold_analysis") { PublishGoldAnalysisDestination(navController)(this, it) }
            composable(Screen.GoldAnalyses.route) { GoldAnalysisListDestination(navController)(this, it) }
            composable(Screen.GoldAnalysisDetail.route) { backStackEntry ->
                val id = backStackEntry.arguments?.getString("analysisId") ?: ""
                GoldAnalysisDetailScreen(
                    analysisId = id,
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToSubscriptionPlans = {
                        navController.navigate(Screen.SubscriptionPlans.route)
                    }
                )
            }
            composable("add_signal") { MainScreenAddSignalRoute(navController)(this, it) }
            composable("add_news") { MainScreenAddEconomicEventRoute(navController)(this, it) }
            // These route functions take the entry directly rather than being invoked on the
            // animation scope.
            composable(Screen.Signals.route) { SignalsRouteContent(navController, context, it) }
            composable(Screen.HistoricalPerformance.route) { HistoricalPerformanceRouteContent(navController, it) }
            composable(Screen.AiAnalysis.route) { AiAnalysisRouteContent(navController, it) }
            composable(Screen.Market.route) { MarketRouteContent(navController, context, it) }
            // Academy takes neither the controller nor the back-stack entry, so it cannot navigate
            // through this graph.
            composable(Screen.Academy.route) { AcademyMainScreen() }
            composable(Screen.Profile.route) { ProfileComposable(profileViewModel, authViewModel, navController)(this, it) }
            composable(Screen.PriceAlerts.route) { PriceAlertsComposable(navController)(this, it) }
            composable(Screen.SubscriptionPlans.route) { SubscriptionPlansComposable(navController)(this, it) }
            composable(Screen.MarketSessions.route) { MarketSessionsComposable(navController)(this, it) }
            // These routes pass a content lambda that already exists. The route object is created
            // when the graph builder runs, not each time the destination composes.
            composable(Screen.TradingJournal.route, content = TradingJournalRoute(navController).content)
            composable(Screen.ChatRoom.route, content = ChatRoute(navController).content)
            composable(Screen.Wallet.route, content = WalletRoute(navController).content)
            composable(Screen.Transfer.route, content = TransferRoute(navController).content)
            composable(Screen.RiskCalculator.route, content = RiskCalculatorRoute(navController).content)
            composable(Screen.PaperTrading.route, content = PaperTradingRoute(navController).content)
            composable("local_prices", content = LocalPricesRoute(navController).content)
            // The assistant receives the signed-in user as State, so it sees later sign-in or
            // sign-out changes without the graph being rebuilt.
            composable("chat_assistant", content = ChatAssistantRoute(navController, currentUser).content)
            composable(Screen.EditProfile.route) { EditProfileDestination(authViewModel, navController).Content(this, it) }
            composable(Screen.ChangePassword.route) { ChangePasswordDestination(authViewModel, navController).Content(this, it) }
            composable(Screen.TechnicalAnalysis.route) { TechnicalAnalysisDestination(navController).Content(this, it) }
            composable(Screen.BrokersList.route) { BrokersListDestination(navController).Content(this, it) }
            composable(Screen.BrokerDetail.route) { BrokerDetailDestination(navController).Content(this, it) }
        }
    }
}
