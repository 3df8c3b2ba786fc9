/*
 * Renders a plan tier's badge label as small bold text in the color the caller gives. The padding
 * makes room for a surrounding badge shape.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PlanTierBadgeText(badgeText: String, badgeColor: Color) {
    Text(
        text = badgeText,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = badgeColor,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
