/*
 * Supplies the trading journal destination content, wiring the screen's callback to pop the back
 * stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.profile.TradingJournalScreen

internal class TradingJournalRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TradingJournalScreen({
            // The screen receives this as its only callback, which returns to the previous entry.
            navController.popBackStack()
        })
    }
}
