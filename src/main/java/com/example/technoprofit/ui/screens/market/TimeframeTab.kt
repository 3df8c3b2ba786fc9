/*
 * Draws one timeframe tab label, with the id shown in capitals, in black when selected and gray
 * otherwise.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TimeframeTab(id: String, isSelected: Boolean) {
    Text(
        text = id.uppercase(),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (isSelected) Color.Black else Color.Gray,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
