/*
 * Supplies the risk calculator destination content, where the screen's only callback pops the back
 * stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.profile.RiskCalculatorScreen

internal class RiskCalculatorRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        RiskCalculatorScreen({
            // The pop result is ignored, so pressing back when nothing remains to pop has no
            // effect here.
            navController.popBackStack()
        })
    }
}
