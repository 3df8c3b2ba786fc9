/*
 * Draws a chevron icon whose direction follows a shared expanded flag, pointing up when expanded
 * and down when collapsed; reading that state inside invoke makes the icon recompose whenever its
 * owner toggles it.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.technoprofit.ui.theme.GoldPrimary

/**
 * Used by [GoldAnalysesAdminSection].
 *
 * Expand/collapse chevron, tinted with the gold primary colour.
 */
internal class ExpandToggleIcon(private val expanded: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // With contentDescription set to null, accessibility services treat the icon as
        // decorative.
        Icon(
            imageVector = if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null,
            tint = GoldPrimary
        )
    }
}
