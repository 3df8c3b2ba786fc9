/*
 * Builds the navigation destination content for the chat assistant screen from the current
 * Firebase user's display name and a back action that pops the back stack.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.ai.ChatAssistantScreen
import com.google.firebase.auth.FirebaseUser

internal class ChatAssistantRoute(
    private val navController: NavHostController,
    private val currentUser: State<FirebaseUser?>
) {
    /**
     * The lambda reads currentUser.value while composing, so a change to that State recomposes the
     * destination and passes the screen the new name.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        // Falls back to a generic name when there is no user or no display name.
        val userName = currentUser.value?.displayName ?: "\u0645\u062a\u062f\u0627\u0648\u0644"
        ChatAssistantScreen(userName, {
            // The Boolean that popBackStack returns is discarded, so a pop that removes nothing is
            // silently ignored.
            navController.popBackStack()
        })
    }
}
