/*
 * Supplies the chat screen's destination content, where the trailing callback pops the current
 * back stack entry.
 */
package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.chat.ChatScreen

internal class ChatRoute(
    private val navController: NavHostController
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        // The first parameter keeps its default value.
        ChatScreen {
            // The lambda runs only when the screen invokes it, not during composition.
            navController.popBackStack()
        }
    }
}
