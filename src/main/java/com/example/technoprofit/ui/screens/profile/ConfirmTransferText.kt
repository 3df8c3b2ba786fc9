/*
 * Renders a transfer confirmation prompt from the amount, fee and net amount.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ConfirmTransferText(
    private val amountDouble: Double,
    private val fromSymbol: String,
    private val fee: Double,
    private val netAmount: Double,
    private val toSymbol: String
) {
    @Composable
    operator fun invoke() {
        // Doubles are interpolated without formatting, so 50.0 prints as 50.0, not 50.00.
        Text("هل أنت متأكد من تحويل $amountDouble $fromSymbol؟\n\nالرسوم: $fee $fromSymbol\nالمبلغ المستلم: $netAmount $toSymbol")
    }
}
