/*
 * Renders a timeframe as a centered, bold, uppercase label that fills the available width.
 * Selection only changes its color.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.AppColors

@Composable
fun TimeframeLabel(timeframe: String, isSelected: Boolean) {
    // The label takes the full width with vertical padding, so the whole slot, not just the
    // glyphs, sizes the tab. A selected label uses the surface text color and an unselected one
    // uses gray.
    Text(
        text = timeframe.uppercase(),
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = if (isSelected) AppColors.onSurface else Color.Gray,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}
