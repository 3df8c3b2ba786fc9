/*
 * Renders a card with the latest market brief, seeded from a locally cached copy so content can
 * show before the store emits. A coroutine collects the store's stream, ignores null values, and
 * for each brief updates the remembered state and writes it back to the cache. The update
 * timestamp decides whether the text animates and keys the text composable so a newer brief starts
 * it afresh. With no brief yet, a waiting message shows instead.
 */
package com.example.technoprofit.ui.ai

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.service.MorningBriefStore

/**
 * Market brief card: shows the cached brief and follows updates from [MorningBriefStore].
 * New briefs animate in with a typing effect.
 */
@Composable
fun MorningBriefCard(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var brief by remember { mutableStateOf(MorningBriefStore.cached(context)) }
    // Starts at the cached brief's timestamp, or 0 when nothing is cached; 0 marks that no brief
    // has been seen yet.
    var lastSeen by remember { mutableStateOf(brief?.updatedAt ?: 0L) }
    var animateNew by remember { mutableStateOf(false) }

    // Keyed on Unit, so collection starts once when the card enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        MorningBriefStore.observe().collect { latest ->
            if (latest != null) {
                // Cached at 100 and arriving at 200 gives true; a first brief with nothing cached
                // (lastSeen 0) or a repeat of 100 gives false, so only a genuinely newer brief
                // types itself in.
                animateNew = latest.updatedAt != lastSeen && lastSeen != 0L
                lastSeen = latest.updatedAt
                brief = latest
                // Writing back means the next composition starts from this brief rather than an
                // older copy.
                MorningBriefStore.cache(context, latest)
            }
        }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, Brush.linearGradient(TpAiBrand.gradient.map { it.copy(alpha = 0.55f) })),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TpAiMark(size = 28.dp, pulse = brief == null)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("إيجاز السوق", fontSize = 16.sp, fontWeight = FontWeight.Black)
                    Text("وضع الذهب وأهم الأخبار · يتحدث كل 3 ساعات", color = Color.Gray, fontSize = 11.sp)
                }
            }

            // A local copy lets the null check smart-cast, which the delegated property does not
            // allow.
            val b = brief
            if (b != null) {
                // Timestamps of 0 or below become null.
                TpAiBadge(updatedAt = b.updatedAt.takeIf { it > 0 })
                // Keyed by update time so a new brief restarts the text animation
                key(b.updatedAt) {
                    StreamingText(text = b.text, animate = animateNew, fontSize = 13.sp, lineHeight = 22.sp)
                }
            } else {
                AiThinkingDots()
                Text(
                    "يتجهز الإيجاز القادم… يصلك إشعار الساعة 8 صباحاً و11 ظهراً و5 مساءً.",
                    color = Color.Gray, fontSize = 12.sp,
                )
            }
        }
    }
}
