/*
 * Renders the latest-signal item of the home list inside a Box with the staggeredAppear modifier,
 * keyed "home_item_8" at index 8. The card is chosen by currentLatestSignal, not by any state
 * field: a signal shows SignalCard, null shows FreeSignalCard.
 */
package com.example.technoprofit.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.ui.components.home.FreeSignalCard
import com.example.technoprofit.ui.components.signals.SignalCard
import com.example.technoprofit.ui.motion.staggeredAppear

/** Content of the latest-signal list item; falls back to the free signal card when there is none. */
internal class SignalItem(
    private val appearedItems: MutableSet<String>,
    private val currentLatestSignal: Signal?,
    private val homeUiState: HomeUiState
) {
    @Composable
    fun Content() {
        Box(
            modifier = Modifier.staggeredAppear("home_item_8", 8, appearedItems),
            contentAlignment = Alignment.TopStart
        ) {
            if (currentLatestSignal != null) {
                // isUserVip is true when either isVip or isUltimate is set, so an Ultimate user
                // with isVip false still gets true.
                SignalCard(
                    signal = currentLatestSignal,
                    isUserVip = homeUiState.isVip || homeUiState.isUltimate
                )
            } else {
                FreeSignalCard()
            }
        }
    }
}
