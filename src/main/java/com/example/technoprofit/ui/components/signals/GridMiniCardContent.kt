/*
 * Draws a compact RSI block inside the caller's Column: a header row with an icon and label, the
 * raw RSI text in large gold type, and a thin gold bar filled in proportion to that value. The
 * number and the bar both come from frameData.rsiValue, so they match unless that text does not
 * parse as a number.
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
import androidx.compose.material.icons.filled.ShowChart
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
import com.example.technoprofit.ui.theme.GoldPrimary

@Composable
fun ColumnScope.GridMiniCardContent(frameData: InfinityAssistantData) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.ShowChart, null, Modifier.size(14.dp), tint = purpleGlow)
        Spacer(Modifier.width(4.dp))
        Text("الزخم RSI", color = Color.Gray, fontSize = 9.sp)
    }
    // The value is shown exactly as received, so non-numeric text still appears here even though
    // the bar below falls back to the midpoint.
    Text(frameData.rsiValue, color = GoldPrimary, fontSize = 16.sp, fontWeight = FontWeight.Black)
    
    // The remembered value is a lambda, not a Float, and it is rebuilt only when frameData
    // changes. Its result is the RSI over 100, clamped to 0..1: "72.5" gives 0.725, "130" gives
    // 1.0, "-5" gives 0 and "--" gives 0.5.
    val progress = remember(frameData) {
        {
            // A non-numeric RSI falls back to the neutral midpoint
            val rsiFloat = frameData.rsiValue.toFloatOrNull() ?: 50f
            (rsiFloat / 100f).coerceIn(0f, 1f)
        }
    }
    // The clip with CircleShape rounds both ends of the 4 dp bar. The track is the surface text
    // color at 10% alpha.
    LinearProgressIndicator(
        progress = progress,
        modifier = Modifier.fillMaxWidth().height(4.dp).clip(CircleShape),
        color = GoldPrimary,
        trackColor = AppColors.onSurface.copy(alpha = 0.1f)
    )
}
