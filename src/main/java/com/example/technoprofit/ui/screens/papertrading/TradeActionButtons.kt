/*
 * Draws a full-width row with a red sell button and a green buy button of equal size. Each button
 * calls executeTrade with isBuy false or true. Both buttons read the same isSubmitting flag, so
 * they are enabled or disabled together.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Sell and buy buttons, disabled while a trade is being submitted.
internal class TradeActionButtons(
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment =
            Alignment.Top
        ) {
            // weight(1f) on both buttons splits the space left after the 12dp gap. For example, a
            // 360dp row gives each button (360 - 12) / 2 = 174dp. The button labels come from
            // sellButtonContent and buyButtonContent.
            Button(onClick = { viewModel.executeTrade(isBuy = false) },
                modifier = Modifier
                    .weight(1f)
                    .height(60.dp),
                enabled = !uiState.isSubmitting,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeRed),
                content = sellButtonContent)
            // The buy button uses the same height, shape and enabled rule as the sell button, so
            // the two match and lock together during a submission.
            Button(onClick = { viewModel.executeTrade(isBuy = true) },
                modifier = Modifier
                    .weight(1f)
                    .height(60.dp),
                enabled = !uiState.isSubmitting, shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeGreen),
                content = buyButtonContent)
        }
    }
}
