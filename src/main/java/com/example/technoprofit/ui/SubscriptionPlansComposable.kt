/*
 * Shows the subscription plans screen as a navigation destination, with its back action popping
 * the shared controller's stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.screens.profile.SubscriptionPlansScreen

internal class SubscriptionPlansComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // Back is a plain pop, so the user lands on whichever entry lies beneath this one.
        SubscriptionPlansScreen(onBack = { navController.popBackStack() })
    }
}
