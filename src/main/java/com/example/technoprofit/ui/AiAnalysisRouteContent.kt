/*
 * Renders the AI analysis destination by showing AiAnalysisScreen and turning its back request
 * into a pop of the navigation back stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.ai.AiAnalysisScreen

// Content of the AI analysis destination in the main NavHost.
@Composable
internal fun AnimatedContentScope.AiAnalysisRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Back pops one entry, which returns to whichever destination pushed this one.
    AiAnalysisScreen(
        onBack = { navController.popBackStack() }
    )
}
