/*
 * Shows the bottom navigation bar on every route root except a fixed set. The current destination
 * is read from the back stack state, so the bar recomposes when navigation changes. Item rendering
 * and the reduce-motion flag are handed to the navigation bar content composable.
 */
package com.example.technoprofit.ui

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

import com.example.technoprofit.ui.navigation.Screen

@Composable
internal fun MainScreenBottomBar(navController: NavHostController, reduceMotion: Boolean) {
    val bottomNavBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = bottomNavBackStackEntry?.destination
    // Only the part before the first slash is compared, so a route such as "add_news/5" matches
    // "add_news". With no destination the root is null, which is not in the set, so the bar is
    // shown.
    val currentRoot = currentDestination?.route?.substringBefore("/")

    // Root routes on which the bottom bar is hidden
    val hideBottomBarRoutes = setOf(
        Screen.Login.route,
        Screen.SignUp.route,
        Screen.EmailVerification.route,
        Screen.AiAnalysis.route,
        "chat_assistant",
        "admin_panel",
        "add_signal",
        "add_news",
        "admin_gold_analysis",
        "onboarding"
    )

    if (currentRoot !in hideBottomBarRoutes) {
        NavigationBar(
            modifier = Modifier.navigationBarsPadding(),
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
            content = { MainScreenNavigationBarContent(currentDestination, reduceMotion, navController) }
        )
    }
}
