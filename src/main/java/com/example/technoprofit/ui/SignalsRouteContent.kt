/*
 * Renders the signals destination. It gives SignalsScreen callbacks that push the brokers list or
 * historical performance routes, and that open broker URLs outside the app through the shared link
 * helper using the given Context.
 */
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.home.openYouTubeVideo as openExternalLink
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.signals.SignalsScreen

// Content of the signals destination in the main NavHost.
@Composable
internal fun AnimatedContentScope.SignalsRouteContent(
    navController: NavHostController,
    context: Context,
    entry: NavBackStackEntry,
) {
    // Each navigate call pushes a new entry on top of this one, so going back from either target
    // returns here.
    SignalsScreen(
        onViewAllBrokers = { navController.navigate(Screen.BrokersList.route) },
        onOpenBrokerLink = { url -> openExternalLink(context, url) },
        onHistoricalPerformanceRequested = { navController.navigate(Screen.HistoricalPerformance.route) }
    )
}
