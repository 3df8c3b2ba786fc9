/*
 * Shows a lot size control that holds no state of its own: it reads uiState.lotSize and sends
 * every change through viewModel.setLotSize. The readout changes only when the view model emits a
 * new uiState. The stepper derives each new value from the current lotSize, while the preset chips
 * pass fixed values.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.technoprofit.ui.theme.AppColors

import java.util.Locale

/**
 * Lot size stepper with -/+ buttons and a row of preset lot sizes.
 */
@Composable
internal fun LotSizeSelector(
    uiState: PaperTradingUiState,
    viewModel: PaperTradingViewModel,
) {
    Column(Modifier.padding(10.dp)) {
        // SpaceBetween pushes the two buttons to opposite edges, with the readout centred between
        // them.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // Subtracts 0.01 without any check here, so any floor at zero or rounding is left to
            // setLotSize.
            Surface(
                onClick = { viewModel.setLotSize(uiState.lotSize - 0.01) },
                shape = RoundedCornerShape(8.dp), color = themePurpleAccent,
            ) { Text("-") }

            // Locale.US keeps '.' as the decimal separator on every device, and %.2f rounds, so
            // 0.04000000000000001 shows as 0.04.
            Text(
                String.format(Locale.US, "%.2f", uiState.lotSize),
                style = MaterialTheme.typography.titleLarge.copy(
                    color = AppColors.onSurface,
                    fontWeight = FontWeight.Bold
                ),
            )

            // Mirrors the decrement by adding 0.01 to the lotSize captured at this composition.
            Surface(
                onClick = { viewModel.setLotSize(uiState.lotSize + 0.01) },
                shape = RoundedCornerShape(8.dp), color = themePurpleAccent,
            ) { Text("+") }
        }

        Spacer(Modifier.height(8.dp))

        // Lays the chips out in a row that scrolls horizontally when they do not fit.
        LazyRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A chip replaces lotSize outright rather than adding to it, so tapping 0.50 gives
            // 0.50 whatever the current value.
            items(listOf(0.01, 0.05, 0.10, 0.50, 1.00)) { lot ->
                Surface(
                    onClick = { viewModel.setLotSize(lot) },
                    shape = RoundedCornerShape(8.dp), color = themePurpleAccent,
                ) { Text(String.format(Locale.US, "%.2f", lot)) }
            }
        }
    }
}
