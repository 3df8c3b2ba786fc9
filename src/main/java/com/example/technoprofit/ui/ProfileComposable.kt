/*
 * Connects the profile screen's callbacks to the navigation controller. Each menu option pushes
 * its destination's route on top of the profile, so back from that destination returns here.
 * Logout first asks the auth view model to log out, then clears the stack and shows login. Both
 * view models come in through the constructor, so the screen uses whatever instances the caller
 * supplies.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.profile.ProfileScreen
import com.example.technoprofit.ui.screens.profile.ProfileViewModel

internal class ProfileComposable(
    private val profileViewModel: ProfileViewModel,
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // Logout is requested before the navigation starts. The local prices route is a literal
        // string, not a Screen route, so it must be kept in step with the route the graph
        // registers for that destination.
        ProfileScreen(
            profileViewModel = profileViewModel,
            authViewModel = authViewModel,
            onLogout = {
                authViewModel.logout()
                // Clear the whole back stack so the user can't return after logging out
                navController.navigate(Screen.Login.route) { popUpTo(0) }
            },
            onEditProfile = { navController.navigate(Screen.EditProfile.route) },
            onChangePassword = { navController.navigate(Screen.ChangePassword.route) },
            onLocalPrices = {
                navController.navigate("local_prices")
            },
            onRiskCalculator = { navController.navigate(Screen.RiskCalculator.route) },
            onTradingJournal = { navController.navigate(Screen.TradingJournal.route) },
            onChatRoom = { navController.navigate(Screen.ChatRoom.route) },
            onMarketSessions = { navController.navigate(Screen.MarketSessions.route) },
            onWallet = { navController.navigate(Screen.Wallet.route) },
            onPaperTrading = { navController.navigate(Screen.PaperTrading.route) },
            onSubscriptionPlans = { navController.navigate(Screen.SubscriptionPlans.route) },
            onPriceAlerts = { navController.navigate(Screen.PriceAlerts.route) }
        )
    }
}
