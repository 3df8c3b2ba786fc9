/*
 * Renders a labelled bullish-slope block into the caller's Column: a north-east icon with caption,
 * the bullishDegree string in bold green, and a green progress bar whose fill is toScore applied
 * to that string. Its layout matches the bearish row, so the two sit side by side consistently.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.NeonGreen

@Composable
fun ColumnScope.BullishDegreeRow(frameData: InfinityAssistantData) {
    // The header row centres the 14dp icon against the small caption. Everything after it stacks
    // vertically in the receiving Column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.NorthEast, null, modifier = Modifier.size(14.dp), tint = NeonGreen)
        Spacer(Modifier.width(4.dp))
        Text("درجة الميل الصاعد", color = Color.Gray, fontSize = 9.sp)
    }
    Text(frameData.bullishDegree, color = NeonGreen, fontSize = 16.sp, fontWeight = FontWeight.Black)
    // The lambda is passed to the indicator, not a computed Float, so toScore is evaluated when
    // the bar reads its progress. remember rebuilds the lambda only when frameData changes.
    val progress = remember(frameData) { { toScore(frameData.bullishDegree) } }
    LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth().height(4.dp).clip(CircleShape), color = NeonGreen, trackColor = AppColors.onSurface.copy(0.1f))
}
