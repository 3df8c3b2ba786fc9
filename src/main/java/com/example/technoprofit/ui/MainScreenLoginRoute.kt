/*
 * Binds the login screen, with the shared auth view model, into the navigation graph and maps its
 * outcomes to navigation. Sign-up is pushed on top, while login success and email verification
 * replace history.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.auth.LoginScreen

internal class MainScreenLoginRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // On success, popUpTo(0) clears the whole stack before Home opens, so Back cannot return
        // to login.
        LoginScreen(
            viewModel = authViewModel,
            onNavigateToSignUp = { navController.navigate(Screen.SignUp.route) },
            onLoginSuccess = { navController.navigate(Screen.Home.route) { popUpTo(0) } },
            onNavigateToEmailVerification = {
                navController.navigate(Screen.EmailVerification.route) {
                    // Login itself is removed too, so Back from verification skips the login
                    // screen.
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            }
        )
    }
}
