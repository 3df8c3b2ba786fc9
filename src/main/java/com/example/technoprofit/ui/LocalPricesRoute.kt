/*
 * Supplies the local prices destination content, passing a callback that pops the back stack to
 * leave the screen.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.profile.LocalPricesScreen

internal class LocalPricesRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LocalPricesScreen({
            // Removes the top entry, returning to the destination that navigated here.
            navController.popBackStack()
        })
    }
}
