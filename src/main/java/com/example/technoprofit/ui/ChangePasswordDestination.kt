/*
 * Wraps the change-password screen as a navigation destination. It hands the screen the
 * AuthViewModel received at construction and a back callback that pops the NavHostController
 * stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.profile.ChangePasswordScreen

/**
 * Экран смены пароля.
 */
class ChangePasswordDestination(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ChangePasswordScreen(
            authViewModel = authViewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
