/*
 * Draws one lazy-list item: a full-width card with rounded corners and a border, whose contents
 * TradeSurfaceContent draws from uiState.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TradeSurfaceCard(
    private val uiState: PaperTradingUiState
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The uiState given at construction is used as it stands, so the card shows newer state
        // only when a new TradeSurfaceCard is built with it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = themeSurface,
            border = BorderStroke(1.dp, themeCardBorder)
        ) {
            TradeSurfaceContent(uiState)
        }
    }
}
