/*
 * Supplies the transfer destination content, wiring the screen's callback to pop the back stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.profile.TransferScreen

internal class TransferRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TransferScreen({
            // Popping leaves transfer and returns to whichever destination pushed it.
            navController.popBackStack()
        })
    }
}
