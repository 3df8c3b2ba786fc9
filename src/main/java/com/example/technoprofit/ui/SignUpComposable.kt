/*
 * Hooks the sign-up screen into navigation. Returning to login pops this entry instead of pushing
 * a new login route. Moving on to email verification clears the whole stack first.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.auth.SignUpScreen

internal class SignUpComposable(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // onNavigateToLogin pops rather than navigates, so it reaches login only when login sits
        // directly beneath sign-up on the back stack.
        SignUpScreen(
            authViewModel = authViewModel,
            onNavigateToLogin = { navController.popBackStack() },
            // Clear the whole back stack before moving on to email verification
            onNavigateToEmailVerification = { navController.navigate(Screen.EmailVerification.route) { popUpTo(0) } }
        )
    }
}
