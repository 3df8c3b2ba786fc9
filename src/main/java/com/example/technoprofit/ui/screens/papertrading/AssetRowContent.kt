/*
 * Draws one lazy-list item: a full-width row of asset cards, one for each entry in
 * uiState.availableAssets, in list order. A card is highlighted when its symbol equals
 * uiState.selectedSymbol. Clicking a card passes its symbol to viewModel.selectSymbol, so the
 * highlight moves only once a new state is given to this content.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AssetRowContent(
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            uiState.availableAssets.forEach { asset ->
                val isSelected = asset.symbol == uiState.selectedSymbol
                // Keyed on viewModel and asset, so each card keeps the same click lambda across
                // recompositions until either of them changes.
                val onClick = remember(viewModel, asset) {
                    { viewModel.selectSymbol(asset.symbol) }
                }
                AssetSquareCard(
                    asset = asset,
                    isSelected = isSelected,
                    onClick = onClick,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
