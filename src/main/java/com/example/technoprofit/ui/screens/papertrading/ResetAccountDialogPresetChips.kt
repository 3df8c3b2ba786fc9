/*
 * Draws one preset chip for each lazy-list index of the reset dialog. It reads the shared custom
 * flag and selected amount to decide whether the chip looks selected, and its click switches the
 * dialog back to preset mode.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

public class ResetAccountDialogPresetChips(
    private val items: List<Any?>,
    private val isCustom: MutableState<Boolean>,
    private val selectedAmount: MutableDoubleState,
    private val customInput: MutableState<String>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int
    ) {
        // Every item must be a Number, and any other type makes the cast throw.
        val preset = (items[index] as Number).toDouble()
        // A preset is shown as selected only while no custom amount is in use.
        val isSelected = !isCustom.value && Math.abs(selectedAmount.doubleValue - preset) < 0.1
        // A gap under 0.1 counts as a match, so a stored 5000.0 still selects preset 5000 after
        // the conversion to Double; remember keyed on preset reuses one click handler until the
        // preset changes.
        FilterChip(
            selected = isSelected,
            onClick = remember(preset) { ResetAccountDialogPresetSelect(preset, isCustom, selectedAmount, customInput) },
            label = { ResetAccountDialogPresetAmountText(preset)() },
        )
    }
}
