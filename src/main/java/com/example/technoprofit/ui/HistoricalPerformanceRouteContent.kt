/*
 * Renders the historical performance destination by giving HistoricalPerformanceScreen a
 * SignalsViewModel and turning its back request into a pop of the navigation back stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.signals.HistoricalPerformanceScreen
import com.example.technoprofit.ui.screens.signals.SignalsViewModel

// Content of the historical performance destination in the main NavHost.
@Composable
internal fun AnimatedContentScope.HistoricalPerformanceRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // viewModel() with no key takes the instance from the nearest ViewModelStoreOwner, which
    // inside a NavHost is this back stack entry, so recomposition reuses the same instance.
    val viewModel: SignalsViewModel = viewModel()
    HistoricalPerformanceScreen(
        signalsViewModel = viewModel,
        onBack = { navController.popBackStack() }
    )
}
