/*
 * Shows the market sessions screen as a navigation destination and gives its back action to the
 * shared controller.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.screens.profile.MarketSessionsScreen

internal class MarketSessionsComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // Popping removes this entry, so back returns to the destination that opened it.
        MarketSessionsScreen(onBack = { navController.popBackStack() })
    }
}
