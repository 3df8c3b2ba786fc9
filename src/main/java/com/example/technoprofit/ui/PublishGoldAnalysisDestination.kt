/*
 * Hosts the gold analysis publish screen as a navigation destination, whose only wiring pops the
 * back stack when the screen asks to go back.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.admin.PublishGoldAnalysisScreen

class PublishGoldAnalysisDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        PublishGoldAnalysisScreen(onBack = { navController.popBackStack() })
    }
}
