/*
 * Supplies Compose motion helpers: modifiers for staggered entry, press scaling and shimmer
 * placeholders, count-up values, and a price label that animates between numbers. Every helper
 * first calls rememberReduceMotion and, when it is true, either snaps to the final value or draws
 * a static result. staggeredAppear uses a caller-owned set of keys so that items already shown are
 * not animated again. AnimatedPriceText uses parsePrice to split its text into prefix, number and
 * suffix, animates the number, and prints it with the same number of decimals.
 */
package com.example.technoprofit.ui.motion

import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.SuccessGreen
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// An animator duration scale of 0 means the user has turned animations off.
@Composable
fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    // The setting is read once, with no remember keys, so a change made while this composable
    // stays on screen is not seen. Any exception yields false, so animations still run.
    return remember {
        try {
            Settings.Global.getFloat(
                context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
            ) == 0f
        } catch (e: Exception) {
            false
        }
    }
}

fun Modifier.staggeredAppear(key: String, index: Int, appeared: MutableSet<String>): Modifier =
    composed {
        val reduceMotion = rememberReduceMotion()
        // A key already in appeared starts fully shown, so an item that is composed again (for
        // example after scrolling back) does not replay. The caller must keep the same set
        // instance across recompositions for this to hold.
        val anim = remember(key) {
            Animatable(if (reduceMotion || appeared.contains(key)) 1f else 0f)
        }
        val density = LocalDensity.current
        val slidePx = with(density) { 16.dp.toPx() }

        LaunchedEffect(key) {
            if (anim.value < 1f) {
                anim.animateTo(
                    1f,
                    animationSpec = tween(
                        durationMillis = MotionSpec.LONG,
                        delayMillis = index.coerceAtMost(8) * MotionSpec.STAGGER,
                        easing = FastOutSlowInEasing
                    )
                )
            }
            // The key is recorded even when no animation ran. If the effect is cancelled
            // mid-animation this line is skipped, so the item animates again the next time it is
            // composed.
            appeared.add(key)
        }

        graphicsLayer {
            alpha = anim.value
            // A value of 0 puts the item 16 dp below its place and 0.5 puts it 8 dp below; it
            // reaches 0 offset when fully visible.
            translationY = (1f - anim.value) * slidePx
        }
    }

fun Modifier.pressScale(pressedScale: Float = 0.97f): Modifier = composed {
    val reduceMotion = rememberReduceMotion()
    val pressed = remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (pressed.value && !reduceMotion) pressedScale else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "pressScale"
    )

    this
        .pointerInput(Unit) {
            awaitEachGesture {
                // requireUnconsumed = false lets the press register even when a child such as a
                // clickable has already consumed the down event.
                awaitFirstDown(requireUnconsumed = false)
                pressed.value = true
                // The call returns on either release or cancellation, so both paths clear the
                // pressed flag.
                waitForUpOrCancellation()
                pressed.value = false
            }
        }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
}

fun Modifier.shimmer(): Modifier = composed {
    val reduceMotion = rememberReduceMotion()
    val base = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    val highlight = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.16f)

    if (reduceMotion) {
        background(base)
    } else {
        val transition = rememberInfiniteTransition(label = "shimmer")
        // x is in pixels, not dp. A 400 px highlight band sweeps from -400 to 1600 px every 1200
        // ms and then restarts. Outside the band the gradient clamps to the base colour.
        val x by transition.animateFloat(
            initialValue = -400f,
            targetValue = 1200f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1200, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "shimmerX"
        )
        background(
            Brush.linearGradient(
                colors = listOf(base, highlight, base),
                start = Offset(x, 0f),
                end = Offset(x + 400f, 0f)
            )
        )
    }
}

@Composable
fun ShimmerBlock(width: Dp? = null, height: Dp, cornerRadius: Dp = 12.dp, modifier: Modifier = Modifier) {
    // A null width makes the block fill the available width.
    val base = if (width != null) modifier.width(width) else modifier.fillMaxWidth()
    Box(
        modifier = base
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .shimmer()
    )
}

@Composable
fun ShimmerTextCard(modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        ShimmerBlock(width = 160.dp, height = 16.dp, cornerRadius = 6.dp)
        Spacer(Modifier.height(10.dp))
        ShimmerBlock(height = 12.dp, cornerRadius = 6.dp)
        Spacer(Modifier.height(6.dp))
        ShimmerBlock(width = 220.dp, height = 12.dp, cornerRadius = 6.dp)
    }
}

@Composable
fun animatedInt(target: Int, durationMillis: Int = 900): Int {
    val reduceMotion = rememberReduceMotion()
    // Without a remember key, the start value is fixed on first composition. A later target
    // therefore animates from the current value, not from 0. toInt truncates, so 899.7 shows as
    // 899.
    val anim = remember { Animatable(if (reduceMotion) target.toFloat() else 0f) }
    LaunchedEffect(target) {
        if (reduceMotion) anim.snapTo(target.toFloat())
        else anim.animateTo(target.toFloat(), tween(durationMillis, easing = FastOutSlowInEasing))
    }
    return anim.value.toInt()
}

@Composable
fun animatedFraction(target: Float, start: Float = 0f, durationMillis: Int = 900): Float {
    val reduceMotion = rememberReduceMotion()
    // start applies only to the first composition. Later targets animate from wherever the value
    // currently is.
    val anim = remember { Animatable(if (reduceMotion) target else start) }
    LaunchedEffect(target) {
        if (reduceMotion) anim.snapTo(target)
        else anim.animateTo(target, tween(durationMillis, easing = FastOutSlowInEasing))
    }
    return anim.value
}

private fun parsePrice(text: String): ParsedPrice? {
    /**
     * Only the first number is taken: an optional minus, a digit, then digits or commas, with an
     * optional fraction. For "$1,234.50 /mo" this gives prefix "$", value 1234.5, decimals 2 and
     * suffix " /mo". Text with no digit gives null.
     */
    val match = Regex("(-?\\d[\\d,]*)(?:\\.(\\d+))?").find(text) ?: return null
    val intPart = match.groupValues[1].replace(",", "")
    val fracPart = match.groupValues[2]
    val number = (if (fracPart.isNotEmpty()) "$intPart.$fracPart" else intPart).toDoubleOrNull()
        ?: return null
    return ParsedPrice(
        prefix = text.substring(0, match.range.first),
        value = number,
        decimals = fracPart.length,
        suffix = text.substring(match.range.last + 1)
    )
}

@Composable
fun AnimatedPriceText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight = FontWeight.Black,
    modifier: Modifier = Modifier
) {
    val reduceMotion = rememberReduceMotion()
    val parsed = remember(text) { parsePrice(text) }
    // This stays null until the first parseable text arrives. While it is null, the raw text is
    // rendered unchanged.
    val lastValue = remember { mutableStateOf<Double?>(null) }
    val animValue = remember { Animatable(0f) }
    val flashAlpha = remember { Animatable(0f) }
    val flashColor = remember { mutableStateOf(SuccessGreen) }

    LaunchedEffect(text) {
        val target = parsed?.value ?: return@LaunchedEffect
        val previous = lastValue.value
        // The first value, reduce motion, or a previous value of zero all jump straight to the
        // target with no flash.
        if (previous == null || reduceMotion || previous == 0.0) {
            animValue.snapTo(target.toFloat())
            lastValue.value = target
            return@LaunchedEffect
        }
        if (previous == target) {
            lastValue.value = target
            return@LaunchedEffect
        }
        // A rise flashes green and a fall flashes red. The flash starts at alpha 0.28 and fades
        // over 900 ms while the number moves over 420 ms.
        flashColor.value = if (target > previous) SuccessGreen else DangerRed
        flashAlpha.snapTo(0.28f)
        animValue.snapTo(previous.toFloat())
        // coroutineScope waits for both animations, so lastValue is updated only after both
        // finish.
        coroutineScope {
            launch { animValue.animateTo(target.toFloat(), tween(MotionSpec.LONG)) }
            launch { flashAlpha.animateTo(0f, tween(900)) }
        }
        lastValue.value = target
    }

    val rendered = if (parsed != null && lastValue.value != null) {
        // At rest on the text's own number the exact value is shown, not its Float; commas in the
        // number keep thousands separators.
        val shown = if (!animValue.isRunning && animValue.value == parsed.value.toFloat()) parsed.value else animValue.value.toDouble()
        val grouping = if (',' in text.substring(parsed.prefix.length, text.length - parsed.suffix.length)) "," else ""
        "${parsed.prefix}${String.format(Locale.US, "%${grouping}.${parsed.decimals}f", shown)}${parsed.suffix}"
    } else {
        text
    }

    Text(
        text = rendered,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(flashColor.value.copy(alpha = flashAlpha.value)),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight
    )
}
