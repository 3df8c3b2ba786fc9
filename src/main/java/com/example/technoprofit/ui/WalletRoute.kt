/*
 * Builds the wallet destination content with a callback that pops the back stack and one that
 * navigates to the transfer route.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.profile.WalletScreen

internal class WalletRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WalletScreen({
            navController.popBackStack()
        }, {
            // The transfer route is pushed above the wallet, so its own back callback pops it and
            // lands here again.
            navController.navigate(Screen.Transfer.route)
        })
    }
}
