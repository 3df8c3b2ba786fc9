/*
 * Renders the market destination by wiring the three callbacks of MarketScreen to actions. A
 * chosen symbol opens its technicals route, links open outside the app through the shared link
 * helper using the given Context, and broker search pushes the brokers list route.
 */
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.home.openYouTubeVideo as openExternalLink
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.market.MarketScreen

// Content of the market destination in the main NavHost.
@Composable
internal fun AnimatedContentScope.MarketRouteContent(
    navController: NavHostController,
    context: Context,
    entry: NavBackStackEntry,
) {
    // The symbol goes into the route string unchanged, so "EURUSD" gives "technicals/EURUSD".
    MarketScreen(
        onNavigateToTechnicals = { symbol ->
            navController.navigate("technicals/$symbol")
        },
        onOpenLink = { link -> openExternalLink(context, link) },
        onNavigateToBrokerSearch = { navController.navigate(Screen.BrokersList.route) }
    )
}
