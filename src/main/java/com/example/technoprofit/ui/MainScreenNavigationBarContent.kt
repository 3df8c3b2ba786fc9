/*
 * Renders one bar item per entry in bottomNavItems and marks an item selected when its route
 * appears in the current destination's hierarchy. The selected icon springs up in scale unless
 * reduce motion is on. Clicking an item navigates to its route while saving and restoring per-tab
 * state.
 */
package com.example.technoprofit.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.navigation.bottomNavItems

@Composable
internal fun RowScope.MainScreenNavigationBarContent(
    currentDestination: androidx.navigation.NavDestination?,
    reduceMotion: Boolean,
    navController: NavHostController
) {
    // Matching against the whole hierarchy keeps a tab selected when its route belongs to a parent
    // graph of the current destination.
    bottomNavItems.forEach { screen ->
        val selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true
        // The target scale is 1.15 for the selected item and 1.0 otherwise; with reduceMotion
        // every item stays at 1.0.
        val animatedScale by androidx.compose.animation.core.animateFloatAsState(
            targetValue = if (selected && !reduceMotion) 1.15f else 1.0f,
            animationSpec = androidx.compose.animation.core.spring(
                dampingRatio = androidx.compose.animation.core.Spring.DampingRatioMediumBouncy,
                stiffness = androidx.compose.animation.core.Spring.StiffnessMedium
            ),
            label = "navIconScale"
        )

        // The click lambda is remembered per controller and screen, so recomposition reuses it
        // instead of creating a new one.
        NavigationBarItem(
            icon = { NavBarIconContent(screen, animatedScale) },
            label = { NavBarLabelContent(screen) },
            selected = selected,
            onClick = remember(navController, screen) {
                {
                    navController.navigate(screen.route) {
                        // Pops back to the graph's start destination and saves the popped entries'
                        // state, so switching tabs does not stack up back entries.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        // Restores any state saved for this route earlier, and launchSingleTop
                        // avoids a duplicate copy when the destination is already on top.
                        restoreState = true
                    }
                }
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.primary,
                indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                unselectedIconColor = Color.Gray
            )
        )
    }
}

@Composable
private fun NavBarIconContent(screen: Screen, scale: Float) {
    // The icon has no content description; the item's text label names it.
    Icon(screen.icon, contentDescription = null, modifier = Modifier.scale(scale))
}

@Composable
private fun NavBarLabelContent(screen: Screen) {
    Text(stringResource(screen.titleRes))
}
