/*
 * Draws a card that lists four trading sessions as bar rows above a shared day axis. The caller
 * supplies each session's range text and active flag. The bar positions are fixed fractions set
 * here. The header uses only offsetHours from the calculator, joined to the sign string that the
 * caller passes.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.MarketSessionsCard(
    gmtOffsetSign: String,
    calculator: SessionCalculator,
    sydneyRange: String, isSydneyActive: Boolean,
    tokyoRange: String, isTokyoActive: Boolean,
    londonRange: String, isLondonActive: Boolean,
    newYorkRange: String, isNewYorkActive: Boolean
) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = ThemeSurface, border = BorderStroke(1.dp, ThemeCardBorder)) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The sign is not derived from offsetHours, so the caller must keep the two
            // consistent. For example, sign "+" with offsetHours 3 gives "GMT+3".
            Text("اليوم – بتوقيتك المحلي (GMT$gmtOffsetSign${calculator.offsetHours})", style = MaterialTheme.typography.titleSmall.copy(color = ThemeTextMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(16.dp))

            // The start and end ratios are constants that do not depend on the range strings.
            // Neighbouring sessions overlap: Tokyo ends at 0.48 after London starts at 0.45.
            val sessions = listOf(
                SessionDisplayData("سيدني", sydneyRange, 0f, 0.37f, isSydneyActive),
                SessionDisplayData("طوكيو", tokyoRange, 0.12f, 0.48f, isTokyoActive),
                SessionDisplayData("لندن", londonRange, 0.45f, 0.81f, isLondonActive),
                SessionDisplayData("نيويورك", newYorkRange, 0.68f, 1.0f, isNewYorkActive)
            )

            // A spacer follows every row, including the last one, which also leaves 12dp above the
            // axis.
            sessions.forEach { s -> SessionTimeBarRow(s.name, s.timeRange, s.startRatio, s.endRatio, s.isActive); Spacer(Modifier.height(12.dp)) }

            // محور الأوقات السفلي (00 - 24) - محاذاة دقيقة مع الأشرطة
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = 130.dp),
                horizontalArrangement = Arrangement.SpaceBetween, // مع الحفاظ على توزيع النقاط 00 و 24 الطبيعي
                verticalAlignment = Alignment.Top // محاذاة الأرقام لأعلى محور الصف
            ) {
                // SpaceBetween gives the five labels four equal gaps. "00" sits at the left edge
                // and "24" sits 130dp inside the right edge.
                listOf("00", "06", "12", "18", "24").forEach {
                    Text(text = it, color = ThemeTextMuted, fontSize = 10.sp)
                }
            }
        }
    }
}
