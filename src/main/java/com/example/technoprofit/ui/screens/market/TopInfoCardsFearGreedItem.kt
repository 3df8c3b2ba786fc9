/*
 * Holds a MarketUiState and, inside a lazy list item scope, passes its fearGreedIndex to
 * FearGreedCard.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TopInfoCardsFearGreedItem(private val uiState: MarketUiState) {

    @Composable
    fun LazyItemScope.Content() {
        FearGreedCard(value = uiState.fearGreedIndex)
    }
}
