/*
 * Wraps the trade order form in a full-width surface with rounded 16dp corners, the theme surface
 * colour and a 1dp border. It passes its uiState and viewModel on to TradeOrderCardContent, which
 * draws the inner form.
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

internal class TradeOrderCard(
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The content lambda builds a TradeOrderCardContent and calls it at once, so the form is
        // drawn inside this Surface.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = themeSurface,
            border = BorderStroke(1.dp, themeCardBorder), content =
                { TradeOrderCardContent(uiState, viewModel)() }
        )
    }
}
