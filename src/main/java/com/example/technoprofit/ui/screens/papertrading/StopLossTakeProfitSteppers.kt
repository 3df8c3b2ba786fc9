/*
 * Draws a padded column holding a stop-loss row and a take-profit row separated by a divider. Each
 * row shows its current value from uiState and sends the minus and plus presses to the view
 * model's adjustSl or adjustTp.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale

// Stop-loss and take-profit steppers, each stepping its value by one unit.
internal class StopLossTakeProfitSteppers(
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) {
    /**
     * The invoke operator lets a caller draw this with StopLossTakeProfitSteppers(state,
     * viewModel)(). The values shown come from the uiState given to the constructor.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Locale.US with two decimals always gives a dot separator, so 12.5 shows as "12.50"
            // whatever the device locale is. The first lambda sends -1.0 to adjustSl and the
            // second sends +1.0. This row applies no limit of its own.
            StepperRow(Icons.Default.Shield,
                "(SL) إيقاف الخسارة",
                String.format(Locale.US, "%.2f", uiState.stopLossValue),
                { viewModel.adjustSl(-1.0) },
                { viewModel.adjustSl(1.0) })
            HorizontalDivider(color = themeCardBorder)
            // This row works the same way but drives adjustTp with -1.0 and +1.0.
            StepperRow(
                Icons.Default.GpsFixed,
                "(TP) جني الأرباح",
                String.format(Locale.US, "%.2f", uiState.takeProfitValue),
                { viewModel.adjustTp(-1.0) },
                { viewModel.adjustTp(1.0) })
        }
    }
}
