// TEMPORARY (shell branch): one-line stand-ins for the ui/ route wrappers whose screens are not in
// the build yet, so the NavHost and MainActivity compile. When a wrapper's screen lands and the
// wrapper leaves buildscripts/excluded-sources.txt, delete its line here; delete the file when empty.
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.google.firebase.auth.FirebaseUser

private typealias Entry = @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
@Composable private fun Pending(route: String) = Text("pending: $route")

@Composable internal fun AnimatedContentScope.AiAnalysisRouteContent(n: NavHostController, e: NavBackStackEntry) = Pending("ai_analysis")
internal class ChatAssistantRoute(n: NavHostController, u: State<FirebaseUser?>) { val content: Entry = { Pending("chat_assistant") } }
