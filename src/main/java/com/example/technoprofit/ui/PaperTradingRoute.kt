/*
 * Builds the paper trading destination content with two callbacks, one that pops the back stack
 * and one that opens the subscription plans destination.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.papertrading.PaperTradingScreen

internal class PaperTradingRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PaperTradingScreen({
            navController.popBackStack()
        }, {
            // navigate pushes the plans route on top without popping, so backing out of that route
            // returns to paper trading.
            navController.navigate(Screen.SubscriptionPlans.route)
        })
    }
}
