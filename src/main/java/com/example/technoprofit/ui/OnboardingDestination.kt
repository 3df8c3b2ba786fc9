/*
 * Wraps the onboarding screen as a navigation destination. The screen's finish callback reports
 * whether to open the academy, and this destination picks the Academy or Home route from that
 * flag.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.onboarding.OnboardingScreen

/**
 * Экран онбординга.
 */
class OnboardingDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        OnboardingScreen { openAcademy ->
            navController.navigate(if (openAcademy) Screen.Academy.route else Screen.Home.route) {
                // The "onboarding" entry itself is also removed, so Back never reopens it. With
                // openAcademy = true, the stack ends on Academy with onboarding gone.
                popUpTo("onboarding") { inclusive = true }
            }
        }
    }
}
