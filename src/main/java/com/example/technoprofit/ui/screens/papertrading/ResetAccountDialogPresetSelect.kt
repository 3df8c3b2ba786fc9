/*
 * Click handler that leaves custom mode, stores this preset as the selected amount and clears the
 * typed text, so the chips and confirm button then read only the preset.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

internal class ResetAccountDialogPresetSelect(
    private val amount: Double,
    private val isCustom: MutableState<Boolean>,
    private val selectedAmount: MutableDoubleState,
    private val customInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        isCustom.value = false
        selectedAmount.doubleValue = amount
        customInput.value = ""
    }
}
