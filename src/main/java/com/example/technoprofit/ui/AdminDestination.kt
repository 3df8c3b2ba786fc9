/*
 * Wraps the admin screen as a navigation destination. The held NavHostController turns each screen
 * callback into either a back-stack pop or a navigate call to a fixed string route.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.admin.AdminScreen

/**
 * لوحة تحكم المدير (Admin)
 */
class AdminDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Back pops the current entry. The three create actions push new entries on top of this
        // one, so this panel stays underneath them.
        AdminScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToCreateSignal = { navController.navigate("add_signal") },
            onNavigateToCreateNews = { navController.navigate("add_news") },
            onNavigateToGoldAnalysis = { navController.navigate("admin_gold_analysis") }
        )
    }
}
