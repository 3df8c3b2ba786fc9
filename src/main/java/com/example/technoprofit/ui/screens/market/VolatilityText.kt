/*
 * Shows the volatility state as bold, padded text, coloured green or red depending on its value.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.theme.SuccessGreen
import com.example.technoprofit.ui.theme.VibrantRed

@Composable
internal fun VolatilityText(volatility: String) {
    Text(
        text = volatility,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (volatility == "Normal") SuccessGreen else VibrantRed,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
