/*
 * Shows the price alerts screen as a navigation destination, and its only callback pops the
 * controller's back stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.screens.profile.PriceAlertsScreen

internal class PriceAlertsComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // Back leaves this screen by removing its entry rather than pushing another route.
        PriceAlertsScreen(onBack = { navController.popBackStack() })
    }
}
