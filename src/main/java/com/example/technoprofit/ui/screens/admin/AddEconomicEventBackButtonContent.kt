/*
 * Wraps a back-arrow icon button in a composable lambda that calls onBack when clicked; the
 * auto-mirrored arrow flips for right-to-left layouts.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun AddEconomicEventBackButtonContent(onBack: () -> Unit): @Composable () -> Unit {
    return {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
