/*
 * Draws a half-circle technical-rating gauge in Compose. A score between -1 and 1 picks a label
 * and a color through matching thresholds. A Canvas paints a gradient half-ring and a needle at
 * the score's angle, and the label is placed over the bottom of the dial. When expanded, the gauge
 * gets outer padding, a larger label and a row of sell, neutral and buy counts drawn by CountItem.
 */
package com.example.technoprofit.ui.components.market

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.VibrantRed
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun TechnicalGauge(
    title: String,
    value: Float, // -1.0 to 1.0
    sell: Int,
    neutral: Int,
    buy: Int,
    expanded: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Thresholds are strict and checked top down, so exactly 0.6 reads "Buy", exactly 0.1 reads
    // "Neutral", exactly -0.1 reads "Sell", and -0.6 or lower reads "Strong Sell".
    val stateText = when {
        value > 0.6f -> "Strong Buy"
        value > 0.1f -> "Buy"
        value > -0.1f -> "Neutral"
        value > -0.6f -> "Sell"
        else -> "Strong Sell"
    }
    
    // Uses the same thresholds as stateText so the label and its color stay paired; change both
    // together.
    val stateColor = when {
        value > 0.6f -> Color(0xFF448AFF)
        value > 0.1f -> Color(0xFF2196F3)
        value > -0.1f -> Color.Gray
        value > -0.6f -> VibrantRed
        else -> Color(0xFFD32F2F)
    }

    Column(
        modifier = if (expanded) modifier.padding(8.dp) else modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty title skips both the text and its spacer, so no gap is left above the dial.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                color = Color.Gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // An aspect ratio of 2 makes the box half as tall as it is wide, which fits a half circle
        // whose radius is close to half the width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val strokeWidth = 10.dp.toPx()
                // With a 300px width and a 30px stroke, the radius is 120, so the outer edge of
                // the stroke reaches 135px from the center and stays inside the canvas.
                val radius = (size.width / 2) - strokeWidth
                // The pivot sits half a stroke above the bottom edge so the round end caps of the
                // arc are not cut off; for a 150px height it lands at y 135.
                val center = Offset(size.width / 2, size.height - (strokeWidth / 2))
                
                // Draw Gradient Scale (Sell -> Neutral -> Buy). The sweep starts at 3 o'clock, so
                // the arc's 180..360 degrees are the fractions 0.5..1; blue at 0 tints the right cap.
                drawArc(
                    brush = Brush.sweepGradient(
                        0.0f to Color(0xFF448AFF),
                        0.5f to Color(0xFFFF5252),
                        0.75f to AppColors.primary,
                        1.0f to Color(0xFF448AFF),
                        center = center
                    ),
                    startAngle = 180f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(center.x - radius, center.y - radius),
                    size = Size(radius * 2, radius * 2),
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                )

                // Draw Needle
                val angleInRadians = (180f + (value + 1f) * 90f) * (Math.PI / 180f)
                // The angle maps -1 to 180° (left), 0 to 270° (straight up, since y grows
                // downward) and 1 to 360° (right). For example, 0.5 gives 315°, so the needle
                // points up and to the right; at 70% of the radius it stays inside the ring.
                val needleRadius = radius * 0.7f
                val needleEnd = Offset(
                    x = (center.x + needleRadius * cos(angleInRadians)).toFloat(),
                    y = (center.y + needleRadius * sin(angleInRadians)).toFloat()
                )
                
                // The needle and hub are drawn after the arc so they paint on top of it.
                drawLine(
                    color = AppColors.onSurface,
                    start = center,
                    end = needleEnd,
                    strokeWidth = 2.5.dp.toPx(),
                    cap = StrokeCap.Round
                )
                // The hub circle covers the needle's base at the pivot.
                drawCircle(
                    color = AppColors.onSurface,
                    radius = 4.dp.toPx(),
                    center = center
                )
            }

            // Drawn after the Canvas, the label overlays the lower middle of the dial, lifted 8dp
            // off the bottom.
            Text(
                text = stateText,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
                color = stateColor,
                fontSize = if (expanded) 16.sp else 12.sp,
                fontWeight = FontWeight.Black
            )
        }

        // The collapsed gauge omits the counts row.
        if (expanded) {
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                CountItem("Sell", sell)
                CountItem("Neutral", neutral)
                CountItem("Buy", buy)
            }
        }
    }
}

/**
 * Stacks a gray label over its count, centered. The count is printed with toString and no
 * formatting.
 */
@Composable
private fun CountItem(label: String, count: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = label, color = Color.Gray, fontSize = 10.sp)
        Text(text = count.toString(), color = AppColors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
