/*
 * Hosts the gold analysis list screen as a navigation destination. Back becomes a back-stack pop,
 * and choosing an item navigates to that item's detail route.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.goldanalysis.GoldAnalysisListScreen

class GoldAnalysisListDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // The detail route is built from the id by Screen.GoldAnalysisDetail.createRoute.
        // HomeDestination uses the same builder, so both entry points reach the detail screen the
        // same way.
        GoldAnalysisListScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDetail = { id ->
                navController.navigate(Screen.GoldAnalysisDetail.createRoute(id))
            }
        )
    }
}
