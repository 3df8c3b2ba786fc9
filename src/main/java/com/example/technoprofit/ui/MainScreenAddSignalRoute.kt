/*
 * Wraps the add-signal screen as a composable destination body that takes the animation scope and
 * back-stack entry passed by the navigation host.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.admin.AddSignalScreen

internal class MainScreenAddSignalRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Navigating back pops this screen off the shared controller's stack.
        AddSignalScreen(onNavigateBack = { navController.popBackStack() })
    }
}
