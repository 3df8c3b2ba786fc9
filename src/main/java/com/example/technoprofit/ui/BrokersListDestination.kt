/*
 * Wraps the brokers list screen as a navigation destination, turning a tapped broker id into a
 * "broker_detail/..." route and a back press into popping the NavHostController stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.brokers.BrokersListScreen

/**
 * Список брокеров.
 */
class BrokersListDestination(
    private val navController: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        BrokersListScreen(
            onBrokerClick = { brokerId ->
                navController.navigate("broker_detail/$brokerId")
            },
            onBack = { navController.popBackStack() }
        )
    }
}
