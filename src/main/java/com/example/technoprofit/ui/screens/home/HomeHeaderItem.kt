/*
 * Renders the home list's header item: a Box with the staggeredAppear modifier around HomeHeader,
 * which shows the name and notification flag from the HomeUiState snapshot. Logo and AI taps go to
 * the caller's callbacks, while the notification tap goes to the view model.
 */
package com.example.technoprofit.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.ui.components.home.HomeHeader
import com.example.technoprofit.ui.motion.staggeredAppear

/** Content of the first home list item: the header with greeting and quick actions. */
internal class HomeHeaderItem(
    private val appearedItems: MutableSet<String>,
    private val onAdminPortalRequested: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val onAiChatRequested: () -> Unit,
    private val homeUiState: HomeUiState
) {
    @Composable
    fun Content() {
        // Passes key "home_item_0" and index 0 with the appearedItems set, while the shorts and
        // signal items pass "home_item_9" with 9 and "home_item_8" with 8.
        Box(
            modifier = Modifier.staggeredAppear("home_item_0", 0, appearedItems),
            contentAlignment = Alignment.TopStart
        ) {
            HomeHeader(
                userName = homeUiState.userName,
                notificationsEnabled = homeUiState.notificationsEnabled,
                onLogoClick = onAdminPortalRequested,
                onNotificationClick = { homeViewModel.toggleNotifications() },
                onAiClick = { onAiChatRequested() }
            )
        }
    }
}
