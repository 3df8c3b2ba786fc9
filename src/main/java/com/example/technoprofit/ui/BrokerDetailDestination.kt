/*
 * Wraps the broker detail screen as a navigation destination: it reads the broker id from the back
 * stack entry's arguments and passes a back callback that pops the NavHostController stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.brokers.BrokerDetailScreen

/**
 * Детальная карточка брокера.
 */
class BrokerDetailDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing "brokerId" argument becomes an empty string, so the screen never receives
        // null.
        val brokerId = backStackEntry.arguments?.getString("brokerId") ?: ""
        BrokerDetailScreen(
            brokerId = brokerId,
            onBack = { navController.popBackStack() }
        )
    }
}
