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
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.goldanalysis.GoldAnalysisDetailScreen
import com.example.technoprofit.ui.screens.profile.ProfileViewModel
import com.google.firebase.auth.FirebaseUser

// ── Extracted NavHost content lambda ──
private class MainScreenNavHostContent(
    private val navController: NavHostController,
    private val startDest: String,
    private val reduceMotion: Boolean,
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val profileViewModel: ProfileViewModel,
    private val currentUser: State<FirebaseUser?>
) {
    /**
     * Operator invoke lets an instance be called like the NavHost content lambda, taking the
     * scaffold's inner padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // With reduceMotion set, all four transitions are None. Otherwise entering fades in over
        // 260 ms while sliding up from 1/24 of its height (e.g. 960 px starts 40 px lower), and
        // leaving fades out over 180 ms.
        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = Modifier.padding(innerPadding),
            enterTransition = {
                if (reduceMotion) EnterTransition.None
                else fadeIn(animationSpec = tween(260)) +
                    slideInVertically(animationSpec = tween(260)) { h -> h / 24 }
            },
            exitTransition = {
                if (reduceMotion) ExitTransition.None
                else fadeOut(animationSpec = tween(180))
            },
            popEnterTransition = {
                if (reduceMotion) EnterTransition.None
                else fadeIn(animationSpec = tween(260))
            },
            popExitTransition = {
                if (reduceMotion) ExitTransition.None
                else fadeOut(animationSpec = tween(180)) +
                    slideOutVertically(animationSpec = tween(180)) { h -> h / 24 }
            }
        ) {
            composable(Screen.Login.route) {
                LoginScreen(
                    authViewModel = authViewModel,
                    onNavigateToSignUp = { navController.navigate(Screen.SignUp.route) },
                    onLoginSuccess = { },
                    onNavigateToEmailVerification = {
                        navController.navigate(Screen.EmailVerification.route) {
                            // Login is removed from the back stack, so Back from verification does
                            // not return to the login form.
                            popUpTo(Screen.Login.route) { inclusive = true }
                        }
                    }
                )
            }
            composable(Screen.SignUp.route) {
                SignUpScreen(
                    authViewModel = authViewModel,
                    onNavigateToLogin = { navController.popBackStack() },
                    onSignUpSuccess = {
                        navController.navigate(Screen.EmailVerification.route) {
                            // Only SignUp is removed here, so whatever was below it (such as
                            // Login) stays on the back stack.
                            popUpTo(Screen.SignUp.route) { inclusive = true }
                        }
                    }
                )
            }
            composable(Screen.EmailVerification.route) {
                EmailVerificationScreen(
                    authViewModel = authViewModel,
                    onVerificationSuccess = {
                        navController.navigate("onboarding") { popUpTo(0) { inclusive = true } }
                    },
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            composable("onboarding") {
                OnboardingScreen(
                    onComplete = {
                        navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
                    }
                )
            }
            composable(Screen.Home.route) { HomeScreen(context, navController, authViewModel) }
            composable("admin_panel") {
                AdminPanelScreen(navController = navController)
            }
            composable("admin_gold_analysis") {
                AdminGoldAnalysisScreen(navController = navController)
            }
            // This route always opens the list with isAdmin false, whatever the user's role.
            composable(Screen.GoldAnalyses.route) {
                GoldAnalysesScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToDetail = { id ->
                        navController.navigate(Screen.GoldAnalysisDetail.createRoute(id))
                    },
                    isAdmin = false
                )
            }
            // A missing "analysisId" argument is passed on as an empty string instead of failing,
            // so the detail screen must cope with an empty id.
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
            composable("add_signal") {
                AddSignalScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("add_news") {
                AddNewsScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable(Screen.Signals.route) { SignalsScreen(navController, context) }
            composable(Screen.HistoricalPerformance.route) { HistoricalPerformanceScreen(navController) }
            composable(Screen.AiAnalysis.route) { AiAnalysisScreen(navController) }
            composable(Screen.Market.route) { MarketScreen(navController, context) }
            composable(Screen.Academy.route) { AcademyScreen() }
            composable(Screen.Profile.route) {
                ProfileScreen(
                    profileViewModel = profileViewModel,
                    authViewModel = authViewModel,
                    navController = navController
                )
            }
            composable(Screen.PriceAlerts.route) {
                PriceAlertScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable(Screen.SubscriptionPlans.route) {
                SubscriptionPlansScreen(navController = navController)
            }
            composable(Screen.MarketSessions.route) { MarketSessionsScreen(navController) }
            composable(Screen.TradingJournal.route) { TradingJournalScreen(navController) }
            composable(Screen.ChatRoom.route) { ChatRoomScreen(navController) }
            composable(Screen.Wallet.route) { WalletScreen(navController) }
            composable(Screen.Transfer.route) { TransferScreen(navController) }
            composable(Screen.RiskCalculator.route) { RiskCalculatorScreen(navController) }
            composable(Screen.PaperTrading.route) { PaperTradingScreen(navController) }
            composable("local_prices") { LocalMarketScreen(navController) }
            // currentUser is read during composition, so this entry recomposes when the user
            // changes and passes a null uid when nobody is signed in.
            composable("chat_assistant") { ChatAssistantScreen(navController, currentUser.value?.uid) }
            composable(Screen.EditProfile.route) { EditProfileScreen(authViewModel, navController) }
            composable(Screen.ChangePassword.route) { ChangePasswordScreen(authViewModel, navController) }
            composable(Screen.TechnicalAnalysis.route) { TechnicalAnalysisScreen(navController) }
            composable(Screen.BrokersList.route) { BrokersListScreen(navController) }
            composable(Screen.BrokerDetail.route) { BrokerDetailScreen(navController) }
        }
    }
}
