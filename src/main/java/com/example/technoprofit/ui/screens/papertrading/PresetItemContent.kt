/*
 * Draws one lot-size preset chip for a lazy list, using the Double at the given index in items.
 * The chip is filled with the accent color and loses its border when uiState.lotSize matches the
 * preset. Clicking it passes the preset to viewModel.setLotSize.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.AppColors
import java.util.Locale
import kotlin.math.abs

internal class PresetItemContent(
    private val items: List<Double>,
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val preset = items[index]
        // Lot sizes are doubles, so compare with a small tolerance
        val isSelected = abs(uiState.lotSize - preset) < 0.001
        // Keyed on viewModel and preset, so the same chip reuses its click lambda across
        // recompositions.
        val onClick = remember(viewModel, preset) {
            { viewModel.setLotSize(preset) }
        }

        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(6.dp),
            color = if (isSelected) themePurpleAccent else themeSurface,
            border = if (isSelected) null else BorderStroke(1.dp, themeCardBorder)
        ) {
            // Locale.US keeps a dot as the separator on any device locale, and two decimals show a
            // preset of 0.1 as "0.10".
            Text(
                String.format(Locale.US, "%.2f", preset),
                color = if (isSelected) AppColors.onSurface else themeTextMuted,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
            )
        }
    }
}
