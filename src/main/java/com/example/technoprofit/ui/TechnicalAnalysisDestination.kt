/*
 * Wraps the technical analysis screen as a navigation destination, reading the asset symbol from
 * the back stack entry's arguments and popping the NavHostController stack on back.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.market.TechnicalAnalysisScreen

/**
 * Экран технического анализа актива.
 */
class TechnicalAnalysisDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // An absent "symbol" argument falls back to an empty string rather than null, so the
        // screen still renders.
        val symbol = backStackEntry.arguments?.getString("symbol") ?: ""
        TechnicalAnalysisScreen(
            symbol = symbol,
            onBack = { navController.popBackStack() }
        )
    }
}
