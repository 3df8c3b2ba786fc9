/*
 * Shows a preset amount as a small bold chip label with a leading dollar sign.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.util.Locale

internal class ResetAccountDialogPresetAmountText(
    private val amount: Double,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Locale.US with "%,.0f" groups thousands with commas and drops the decimals, so 10000.0
        // shows as $10,000 whatever the device locale is.
        Text(
            text =
                "$${
                    String.format(
                        Locale.US,
                        "%,.0f",
                        amount,
                    )
                }",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
