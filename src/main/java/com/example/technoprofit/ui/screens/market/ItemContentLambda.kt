/*
 * Draws one entry of a lazy row of timeframe labels, chosen by index. It compares that entry with
 * the selected timeframe in the shared UI state to pick the fill, border and text color. The click
 * handler is kept in a replace group of the current composer. It is rebuilt only when the view
 * model instance, the symbol or the timeframe changes, so other recompositions reuse the same
 * handler object.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GraySecondary

// One timeframe chip of the timeframe row: a rounded surface filled with the primary color
// when its timeframe is the selected one, otherwise with the surface color and a faint border.
class ItemContentLambda(
    private val items: List<String>,
    private val primaryColor: Color,
    private val surfaceColor: Color,
    private val viewModel: TechnicalAnalysisViewModel,
    private val symbol: String,
    private val uiStateDelegate: State<TechnicalAnalysisUiState>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val tf = items[index]
        // Reading the state's value during composition subscribes this chip to it, so a new
        // selectedTimeframe recomposes it. For example, with "1h" selected, the "1h" chip gets the
        // primary fill and no border, while "4h" gets the surface fill and a 1 dp onSurface border
        // at 5% alpha.
        val isSelected = tf == uiStateDelegate.value.selectedTimeframe
        val bg = if (isSelected) primaryColor else surfaceColor
        val shape = RoundedCornerShape(10.dp)
        val borderStroke = if (isSelected) null
                           else BorderStroke(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
        val composer = currentComposer
        // This call and endReplaceGroup must stay paired, since the slot read and written between
        // them belongs to this group.
        composer.startReplaceGroup(443243669)
        val invalid = composer.changedInstance(viewModel) or
                composer.changed(symbol) or
                composer.changed(tf)
        var rememberedValue = composer.rememberedValue()
        // Empty marks a slot never written yet, which is the case on the first composition.
        if (invalid || rememberedValue === androidx.compose.runtime.Composer.Companion.Empty) {
            rememberedValue = LoadTechnicalsAction(viewModel, symbol, tf)
            composer.updateRememberedValue(rememberedValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = rememberedValue as () -> Unit
        composer.endReplaceGroup()
        Surface(
            onClick = onClick,
            shape = shape,
            color = bg,
            border = borderStroke
        ) {
            // Surface color on the selected chip contrasts with its primary fill.
            val textColor = if (isSelected) AppColors.surface else GraySecondary
            Text(
                text = tf,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = textColor,
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 1.sp)
            )
        }
    }
}
