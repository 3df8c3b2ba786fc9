/*
 * Builds the reset dialog's confirm button: on click it reads the state it shares with the preset
 * chips and custom input, settles on one starting balance, passes it to the reset callback and
 * only then dismisses the dialog.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

internal class ResetAccountDialogConfirmButton(
    private val onConfirmReset: (Double) -> Unit,
    private val onDismiss: () -> Unit,
    private val isCustom: MutableState<Boolean>,
    private val customInput: MutableState<String>,
    private val selectedAmount: MutableDoubleState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Button(
            colors = ButtonDefaults.buttonColors(containerColor = ThemeRed),
            onClick = {
                // A custom amount that does not parse falls back to the selected preset.
                val finalBalance =
                    (if (isCustom.value) {
                        // For example, in custom mode the input "abc" gives null, so the preset is
                        // used, while "50" parses to 50.0 and is raised to 100.0.
                        customInput.value.toDoubleOrNull()
                    } else null) ?: selectedAmount.doubleValue
                // The starting balance is never below 100.
                onConfirmReset(finalBalance.coerceAtLeast(100.0))
                onDismiss()
            },
            content = { Text(text = "Reset") },
        )
    }
}
