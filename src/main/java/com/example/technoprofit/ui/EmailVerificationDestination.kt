/*
 * Wraps the email verification screen as a navigation destination and decides where each outcome
 * leads. Success goes to Home, while choosing login signs the user out first and then goes to
 * Login. Both paths clear the back stack, so Back cannot return to verification.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.auth.EmailVerificationScreen

/**
 * Экран подтверждения email.
 */
class EmailVerificationDestination(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        EmailVerificationScreen(
            authViewModel = authViewModel,
            onVerified = {
                navController.navigate(Screen.Home.route) {
                    // popUpTo(0) clears the existing back stack before Home is pushed, leaving no
                    // verification or auth screens beneath it.
                    popUpTo(0)
                }
            },
            onGoToLogin = {
                authViewModel.logout()
                navController.navigate(Screen.Login.route) {
                    popUpTo(0)
                }
            }
        )
    }
}
