/*
 * Draws the floating AI-analysis button over the full screen on every route except the listed
 * auth, chat, onboarding and AI screens. The current route is read from the back stack as state,
 * so the button appears or disappears when navigation changes. Its position lives in the shared
 * aiPos state. The offset reads that state, and AiButtonDragHandler writes it during a drag, using
 * the screen and button sizes. Tapping the button opens the AI-analysis route.
 */
package com.example.technoprofit.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.example.technoprofit.ui.components.AiAnalysisFab
import com.example.technoprofit.ui.navigation.Screen
import kotlin.math.roundToInt

internal class MainScreenAiFabContent(
    private val navController: NavHostController,
    private val screenWidth: Float,
    private val fabSize: Float,
    private val screenHeight: Float,
    private val aiPos: MutableState<Offset>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route
        // Screens on which the draggable AI button is not shown
        val isAiHiddenScreen = currentRoute in listOf(Screen.Login.route, Screen.SignUp.route, Screen.EmailVerification.route, Screen.AiAnalysis.route, "chat_assistant", Screen.ChatRoom.route, "onboarding")

        if (!isAiHiddenScreen) {
            val isRtlAi = LocalLayoutDirection.current == LayoutDirection.Rtl
            Box(Modifier.fillMaxSize()) {
                Box(
                    modifier = Modifier
                        .offset { IntOffset(aiPos.value.x.roundToInt(), aiPos.value.y.roundToInt()) }
                        .align(Alignment.BottomStart).padding(16.dp)
                        .pointerInput(
                            isRtlAi
                        ) { AiButtonDragHandler(isRtlAi, screenWidth, fabSize, screenHeight, aiPos) }) { AiAnalysisFab(onClick = { navController.navigate(Screen.AiAnalysis.route) }) }
            }
        }
    }
}
