/*
 * Draws a square broker badge at the requested size, clipped to rounded corners over a black base.
 * The id is lowercased and matched against a fixed set of brokers. Each known broker gets its own
 * coloured tile with initials, or an icon with a word. Any other id falls back to the first letter
 * of the display name in gold.
 */
package com.example.technoprofit.ui.components.brokers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GoldPrimary

@Composable
fun BrokerLogo(brokerId: String, brokerName: String, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.25f))
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // The Dp number is reused as an sp number at 35%, so a 48.dp badge gets 16.8.sp text; sp
        // also follows the user's font scale while the box does not.
        val fontSize = (size.value * 0.35).sp
        
        // Lowercasing makes the match case-insensitive, so "Exness" and "XM" hit their branches,
        // while spellings not listed, such as "just-markets", go to the fallback.
        when (brokerId.lowercase()) {
            "exness" -> {
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(GoldPrimary, Color(0xFFB8860B)))
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    Text("EX", color = Color.Black, fontSize = fontSize, fontWeight = FontWeight.Black)
                }
            }
            "xm" -> {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(Color(0xFFE53935))
                        .border(1.5.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(size * 0.25f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("XM", color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Black, letterSpacing = (-1).sp)
                }
            }
            "just_markets", "just markets" -> {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0xFF1565C0)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("JM", color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold)
                }
            }
            "one royal", "one_royal" -> {
                Column(
                    modifier = Modifier.fillMaxSize().background(AppColors.surface),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Default.EmojiEvents, null, Modifier.size(size * 0.4f), tint = GoldPrimary)
                    // The caption is smaller than the initials, at 18% of the side: 8.64.sp for a
                    // 48.dp badge.
                    Text("ROYAL", color = GoldPrimary, fontSize = (size.value * 0.18).sp, fontWeight = FontWeight.Bold)
                }
            }
            else -> {
                // With an empty name, take(1) yields nothing, so only the black tile shows.
                Text(
                    text = brokerName.take(1).uppercase(),
                    color = GoldPrimary,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
