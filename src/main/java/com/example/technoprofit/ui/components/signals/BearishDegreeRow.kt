/*
 * Renders a labelled bearish-slope block into the caller's Column: an icon-and-caption header, the
 * bearishDegree string as large red text, and a thin red bar whose fill comes from passing that
 * same string to toScore. Text and bar both read bearishDegree, so they always show the same
 * value.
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
import androidx.compose.material.icons.filled.SouthEast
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
import com.example.technoprofit.ui.theme.VibrantRed

@Composable
fun ColumnScope.BearishDegreeRow(frameData: InfinityAssistantData) {
    // Only the icon and caption share a horizontal line; the value text and bar below stack under
    // it through the enclosing Column.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.SouthEast, null, modifier = Modifier.size(14.dp), tint = VibrantRed)
        Spacer(Modifier.width(4.dp))
        Text("درجة الميل الهابط", color = Color.Gray, fontSize = 9.sp)
    }
    Text(frameData.bearishDegree, color = VibrantRed, fontSize = 16.sp, fontWeight = FontWeight.Black)
    // The key means a new lambda is built only when frameData changes. toScore runs inside the
    // lambda, when the indicator reads its progress, not when the lambda is created.
    val progress = remember(frameData) { { toScore(frameData.bearishDegree) } }
    // With a 4dp height, CircleShape clipping rounds both ends of the bar. The 10% alpha track
    // shows the unfilled remainder.
    LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth().height(4.dp).clip(CircleShape), color = VibrantRed, trackColor = AppColors.onSurface.copy(0.1f))
}
