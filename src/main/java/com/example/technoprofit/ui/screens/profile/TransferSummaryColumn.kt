/*
 * Lays out a padded transfer summary of a rate row, a fee row, a faint divider and a
 * received-amount row, each drawn by InfoRow with a localized label.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.AppColors
import java.util.Locale

class TransferSummaryColumn(
    private val fromSymbol: String,
    private val toSymbol: String,
    private val fee: Double,
    private val netAmount: Double
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The rate is always shown as one to one; only the symbols vary.
            InfoRow(stringResource(R.string.transfer_rate), "1 $fromSymbol ≈ 1 $toSymbol")
            // Locale.US forces a dot decimal separator, so a fee of 1.5 prints as $1.50.
            InfoRow(stringResource(R.string.transfer_fees), "$%.2f".format(Locale.US, fee))
            HorizontalDivider(
                color = AppColors.onSurface.copy(alpha = 0.05f)
            )
            InfoRow(
                stringResource(R.string.received_amount),
                "%.2f %s".format(Locale.US, netAmount, toSymbol),
                true
            )
        }
    }
}
