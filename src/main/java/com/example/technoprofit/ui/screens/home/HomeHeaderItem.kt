package com.example.technoprofit.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.ui.components.home.HomeHeader
import com.example.technoprofit.ui.motion.staggeredAppear

/** Content of the first home list item: the header with greeting and quick actions. */
internal fun homeHeaderItem(
    appearedItems: Set<String>,
    onAdminPortalRequested: () -> Unit,
    homeViewModel: HomeViewModel,
    onAiChatRequested: () -> Unit,
    homeUiState: State<HomeUiState>
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.staggeredAppear("home_item_0", 0, appearedItems),
        contentAlignment = Alignment.TopStart
    ) {
        // Both state values are read inside the composable lambda rather than when the item is
        // built, so the header recomposes whenever the home state changes. A logo tap goes
        // straight to the admin portal callback.
        HomeHeader(
            userName = homeUiState.value.userName,
            notificationsEnabled = homeUiState.value.notificationsEnabled,
            onLogoClick = onAdminPortalRequested,
            onNotificationClick = { homeViewModel.toggleNotifications() },
            onAiClick = { onAiChatRequested() }
        )
    }
}
