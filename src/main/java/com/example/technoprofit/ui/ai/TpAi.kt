/*
 * Provides the Compose building blocks that show an AI answer's source, confidence and reasoning
 * around its generated text. TpAiMark is the shared gradient circle that the badge, the thinking
 * steps and the dots each draw. confidenceLabel maps a score to a text label and color, and both
 * the badge and the meter use it so the two always agree. The thinking indicators and
 * StreamingText run timers inside LaunchedEffect and keep their progress in remembered state.
 * Motion is skipped when rememberReduceMotion reports that the user asked for less of it.
 */
package com.example.technoprofit.ui.ai

import android.text.format.DateUtils
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.motion.animatedFraction
import com.example.technoprofit.ui.motion.rememberReduceMotion
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.PurplePrimary
import com.example.technoprofit.ui.theme.SuccessGreen
import kotlinx.coroutines.delay

/**
 * حلقة الثقة والشفافية في طبقة TP AI: شارة المصدر، مقياس الثقة، لماذا هذا التحليل،
 * خطوات التفكير المرئية، ومؤشر الكتابة المتدرّج.
 */

/** العلامة المُزخرَفة للذكاء الاصطناعي: دائرة متدرّجة برقة ساطعة، مع نبض خفيف. */
@Composable
fun TpAiMark(size: Dp = 24.dp, pulse: Boolean = false) {
    // When reduce motion is on, the pulse is ignored even if requested, so the mark is drawn at
    // scale 1.
    val reduce = rememberReduceMotion()
    // With pulse, the scale swings from 0.85 to 1.1 over 800 ms and then back, repeating forever.
    val scale = if (pulse && !reduce) rememberInfiniteTransition(label = "aiPulse").animateFloat(
        0.85f, 1.1f,
        infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "aiPulseScale",
    ).value else 1f
    // Scaling happens in graphicsLayer, so the pulse does not change the size the mark takes in
    // the layout.
    Box(
        Modifier.size(size).graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape).background(TpAiBrand.brush),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph scales with the circle: a 24.dp mark gets a 13.2sp star, and a 16.dp mark gets
        // 8.8sp.
        Text("✦", color = Color.White, fontSize = (0.55f * size.value).sp, fontWeight = FontWeight.Black)
    }
}

/**
 * The thresholds are inclusive lower bounds: 70 gives high, 69 and 40 give medium, 39 gives low.
 * Values outside 0..100 still fall into the nearest band, because only the comparisons decide.
 */
fun confidenceLabel(confidence: Int): Pair<String, Color> = when {
    confidence >= 70 -> "ثقة مرتفعة" to SuccessGreen
    confidence >= 40 -> "ثقة متوسطة" to GoldPrimary
    else -> "ثقة منخفضة" to DangerRed
}

/** شارة TP AI: تُظهر آخر تحديث + علامة ثقة اختيارية. */
@Composable
fun TpAiBadge(updatedAt: Long? = null, confidence: Int? = null, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(20.dp)
    Surface(
        modifier = modifier, shape = shape,
        color = PurplePrimary.copy(alpha = 0.10f),
        border = BorderStroke(1.dp, Brush.linearGradient(
            TpAiBrand.gradient.map { it.copy(alpha = 0.6f) },
        )),
    ) {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TpAiMark(16.dp)
            Text("TP AI", color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, fontWeight = FontWeight.Black)
            // A null or non-positive timestamp hides both the separator dot and the time, so 0
            // works as "unknown".
            if (updatedAt != null && updatedAt > 0L) {
                Text("·", color = Color.Gray, fontSize = 11.sp)
                // The time is relative to now with minute resolution. It is worked out again only
                // when the badge recomposes, so it does not advance on its own.
                Text(
                    DateUtils.getRelativeTimeSpanString(
                        updatedAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString(),
                    color = Color.Gray, fontSize = 10.sp)
            }
            if (confidence != null) {
                // The band is picked from the raw value while the shown number is clamped.
                // Clamping keeps the band unchanged, so 120 reads as high at 100%.
                val (label, color) = confidenceLabel(confidence)
                Text("·", color = Color.Gray, fontSize = 11.sp)
                Text("$label ${confidence.coerceIn(0, 100)}%", color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** مقياس ثقة ملوّن (0..100) مع نسبة وعلامة نصية. */
@Composable
fun AiConfidenceMeter(confidence: Int, modifier: Modifier = Modifier) {
    // Clamping first means the label, the percentage and the bar width all use the same 0..100
    // value.
    val c = confidence.coerceIn(0, 100)
    val (label, color) = confidenceLabel(c)
    // animatedFraction is given a 0..1 target, for example 0.55 for 55.
    val frac = animatedFraction(c / 100f)
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("مستوى الثقة", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text("$label · $c%", color = color, fontSize = 11.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(6.dp))
        Box(
            Modifier.fillMaxWidth().height(8.dp).clip(CircleShape)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)),
        ) {
            // The 0.02 floor keeps a small colored sliver visible at 0 confidence instead of an
            // empty track.
            Box(Modifier.fillMaxWidth(frac.coerceIn(0.02f, 1f)).fillMaxHeight().clip(CircleShape).background(color))
        }
    }
}

/**
 * خطوات تفكير متحوّلة شفّافة أثناء توليد التحليل: كل خطوة تستضيء ثم تُصبح مكتملة.
 * [stepMillis] يضبط سرعة الانتقال (افتراضي 1600ms).
 */
@Composable
fun AiThinkingSteps(steps: List<String>, modifier: Modifier = Modifier, stepMillis: Long = 1600L) {
    // Keying on steps resets progress to the first step whenever a list that is not equal to the
    // old one is passed.
    var active by remember(steps) { mutableIntStateOf(0) }
    // The effect restarts with the same key, so a new list also starts a new timer.
    LaunchedEffect(steps) {
        // The loop stops at the last index, so the final step stays current with a spinner and is
        // never marked done. With three steps at 1600 ms, step 1 starts at 1.6 s and step 2 at 3.2
        // s, where it stays. An empty list has lastIndex -1, so the loop never runs.
        while (active < steps.lastIndex) {
            delay(stepMillis)
            active++
        }
    }
    Surface(
        modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, Brush.linearGradient(
            TpAiBrand.gradient.map { it.copy(alpha = 0.5f) },
        )),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                TpAiMark(26.dp, pulse = true)
                Spacer(Modifier.width(10.dp))
                Text("TP AI يعمل الآن…", color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp, fontWeight = FontWeight.Black)
            }
            // Each row is done, current or pending by its position relative to active, and the
            // icon and text style follow that state.
            steps.forEachIndexed { i, step ->
                val done = i < active
                val current = i == active
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    when {
                        done -> Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp), SuccessGreen)
                        current -> CircularProgressIndicator(Modifier.size(16.dp), color = PurplePrimary, strokeWidth = 2.dp)
                        else -> Box(Modifier.size(16.dp).clip(CircleShape)
                            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f)))
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(step,
                        color = when {
                            done -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                            current -> MaterialTheme.colorScheme.onSurface
                            else -> Color.Gray.copy(alpha = 0.6f)
                        },
                        fontSize = 13.sp, fontWeight = if (current) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
    }
}

/** مؤشر ثلاث نقاط نابضة بالتناوب (تفكير / كتابة بلا تفاصيل). */
@Composable
fun AiThinkingDots(modifier: Modifier = Modifier) {
    // One shared transition drives all three dots so they stay in phase with each other.
    val transition = rememberInfiniteTransition(label = "dots")
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        TpAiMark(24.dp, pulse = true)
        Spacer(Modifier.width(8.dp))
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                // gradient[i] is read for i 0..2, so the brand gradient must hold at least three
                // colors or this throws.
                repeat(3) { i ->
                    val y by transition.animateFloat(
                        0f, -5f,
                        infiniteRepeatable(
                            tween(400, delayMillis = i * 130, easing = LinearEasing), RepeatMode.Reverse),
                        label = "dot$i")
                    // translationY is in pixels, so multiplying by density turns the -5 offset
                    // into about 5 dp upward on any screen. Dot start delays of 0, 130 and 260 ms
                    // give the ripple.
                    Box(Modifier.graphicsLayer { translationY = y * density }
                        .size(7.dp).clip(CircleShape).background(TpAiBrand.gradient[i]))
                }
            }
        }
    }
}

/**
 * يُظهر النص كلمةً بكلمة إن كان [animate] — وإلا (أو عند reduce motion) يُظهر الكامل
 * فوراً.
 */
@Composable
fun StreamingText(
    text: String, modifier: Modifier = Modifier, animate: Boolean = true,
    color: Color = MaterialTheme.colorScheme.onSurface, fontSize: TextUnit = 13.sp,
    lineHeight: TextUnit = 22.sp, textAlign: TextAlign? = null, style: TextStyle = LocalTextStyle.current,
) {
    val reduce = rememberReduceMotion()
    // The lookbehind splits after each whitespace character and keeps it on the word before it. "a
    // b c" becomes "a ", "b ", "c", so joining with "" rebuilds the text exactly.
    val words = remember(text) { text.split(Regex("(?<=\\s)")) }
    // The starting count decides whether to animate: the full count shows everything at once, and
    // 0 reveals the text word by word.
    var shown by remember(text) { mutableIntStateOf(if (!animate || reduce) words.size else 0) }
    LaunchedEffect(text) {
        // When the text already starts complete, because animate is false or reduce motion is on,
        // no timer is started.
        if (shown >= words.size) return@LaunchedEffect
        // About 2.5 s in total is spread over the words, and each word takes between 8 and 45 ms.
        // For example, 100 words give 25 ms each, 10 words give 45 ms, and 1000 words give 8 ms,
        // which takes about 8 s.
        val delayMs = (2500L / words.size.coerceAtLeast(1)).coerceIn(8L, 45L)
        while (shown < words.size) { delay(delayMs); shown++ }
    }
    // Once every word is shown, the original string is used directly instead of the joined pieces.
    Text(if (shown >= words.size) text else words.take(shown).joinToString(""),
        modifier = modifier, color = color, fontSize = fontSize, lineHeight = lineHeight,
        textAlign = textAlign, style = style)
}

/** قسم "ليش هذا التحليل؟" قابل للطي يوضّح العوامل خلف الرأي. */
@Composable
fun AiWhySection(reasons: List<String>, modifier: Modifier = Modifier, title: String = "ليش هذا التحليل؟") {
    // Blank entries and "--" placeholders are dropped, and the remaining text is trimmed.
    val items = reasons.map { it.trim() }.filter { it.isNotEmpty() && it != "--" }
    // With nothing left to explain, the whole section is omitted and no state is created.
    if (items.isEmpty()) return
    // The section starts collapsed. The open state is not keyed, so it survives changes to reasons
    // while the section stays in composition.
    var open by remember { mutableStateOf(false) }
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        color = PurplePrimary.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, PurplePrimary.copy(alpha = 0.25f))) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().clickable { open = !open }) {
                Icon(Icons.Default.HelpOutline, null, Modifier.size(18.dp), tint = PurplePrimary)
                Spacer(Modifier.width(8.dp))
                Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Icon(if (open) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint = Color.Gray)
            }
            // The reasons are composed only while open. Opening expands and fades them in, and
            // closing only shrinks them.
            AnimatedVisibility(visible = open, enter = expandVertically() + fadeIn(), exit = shrinkVertically()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 6.dp)) {
                    items.forEach { r ->
                        Row {
                            Text("•", color = PurplePrimary, fontSize = 13.sp, fontWeight = FontWeight.Black)
                            Spacer(Modifier.width(6.dp))
                            Text(r, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                                fontSize = 12.sp, lineHeight = 20.sp)
                        }
                    }
                }
            }
        }
    }
}

/** إخلاء مسؤولية ثابت للمحتوى الموَلَّد. */
@Composable
fun AiDisclaimer(modifier: Modifier = Modifier) {
    // The fixed escaped text is shown as is, in gray at 10sp across the full width. It takes no
    // input besides the modifier, so its wording can only be changed here.
    Text("\u2726 \u0645\u062d\u062a\u0648\u0649 \u0645\u0648\u0644\u064e\u0651\u062f \u0628\u0627\u0644\u0630\u0643\u0627\u0621 \u0627\u0644\u0627\u0635\u0637\u0646\u0627\u0639\u064a \u0644\u0623\u063a\u0631\u0627\u0636 \u062a\u0639\u0644\u064a\u0645\u064a\u0629\u060c \u0648\u0644\u064a\u0633 \u062a\u0648\u0635\u064a\u0629 \u0627\u0633\u062a\u062b\u0645\u0627\u0631\u064a\u0629. " +
        "\u0642\u062f \u064a\u062e\u0637\u0626\u061b \u062a\u062d\u0642\u0651\u0642 \u062f\u0627\u0626\u0645\u0627\u064b \u0648\u0623\u062f\u0650\u0631 \u0645\u062e\u0627\u0637\u0631\u0643.",
        modifier = modifier.fillMaxWidth(), color = Color.Gray, fontSize = 10.sp, lineHeight = 15.sp)
}
