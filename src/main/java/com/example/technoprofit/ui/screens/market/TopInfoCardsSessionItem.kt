/*
 * Renders one lazy list item as an InfoCard built from the current session held in the
 * MarketUiState.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.technoprofit.ui.theme.SuccessGreen

class TopInfoCardsSessionItem(private val uiState: MarketUiState) {

    @Composable
    fun LazyItemScope.Content() {
        // Name, next label and remaining time all come from uiState.currentSession; the tint is
        // SuccessGreen when isOpen is true and gray otherwise.
        InfoCard(
            title = uiState.currentSession.name,
            subtitle = uiState.currentSession.nextLabel,
            time = uiState.currentSession.timeRemaining,
            icon = Icons.Default.Public,
            color = if (uiState.currentSession.isOpen) SuccessGreen else Color.Gray
        )
    }
}
