/*
 * Draws a plan card's button label inside a row, in green when it belongs to the user's current
 * plan and in black otherwise.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.PlanTierButtonText(isCurrentPlan: Boolean, buttonText: String) {
    Text(
        text = buttonText,
        color = if (isCurrentPlan) ThemeGreen else Color.Black,
        fontSize = 14.sp,
        fontWeight = FontWeight.Black
    )
}
