/*
 * Plays a timed splash animation of a two-piece logo, then calls onReveal and after it onFinished.
 * Five Animatable progress values are created once and driven by a single LaunchedEffect. The
 * graphicsLayer and draw lambdas read them while drawing, so each frame redraws without
 * recomposing the layout. The effect first waits for frames to arrive steadily. It then either
 * jumps straight to the final frame (short or reduced motion) or launches staggered child
 * coroutines for the pieces, glow, light streak and name.
 */
package com.example.technoprofit.ui.splash

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.motion.rememberReduceMotion
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.BrandBackground
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onReveal always fires before onFinished. In the full animation they fire at 1200 ms and 1550 ms
 * after the frame wait. In the simple path onReveal fires at once and onFinished follows 350 or
 * 600 ms later.
 */
@Composable
fun AnimatedSplash(
    short: Boolean = false,
    onReveal: () -> Unit = {},
    onFinished: () -> Unit,
) {
    val reduceMotion = rememberReduceMotion()
    // Reduced motion or a short launch: start on the final assembled logo frame.
    val simple = short || reduceMotion

    // tIn and pIn are 0..1 progress values for the T and P pieces. The simple path never animates
    // them, so starting them at 1 makes the first frame already show the assembled logo.
    val tIn = remember { Animatable(if (simple) 1f else 0f) }
    val pIn = remember { Animatable(if (simple) 1f else 0f) }
    // glow and shine keep their rest values even in simple mode. So the simple path shows no glow
    // and no streak, since -0.4 lies outside the drawn -0.3..1.3 window.
    val glow = remember { Animatable(0f) }
    val shine = remember { Animatable(-0.4f) }
    val name = remember { Animatable(if (simple) 1f else 0f) }

    // Keyed on Unit, so this runs once while the splash stays composed. Leaving composition
    // cancels it and its child launches, and then neither callback fires.
    LaunchedEffect(Unit) {
        // Don't start the animation until frames arrive steadily (two quick frames in a row),
        // waiting at most 400 ms.
        val waitStart = withFrameNanos { it }
        var calm = 0
        var last = waitStart
        // Example: frames at 0, 16 and 33 ms give two quick gaps, so calm reaches 2 and the loop
        // exits. A 60 ms hitch resets calm to 0. The 400 ms cap is measured from the first awaited
        // frame.
        while (calm < 2 && (last - waitStart) < 400_000_000L) {
            val frameNanos = withFrameNanos { it }
            calm = if ((frameNanos - last) < 40_000_000L) calm + 1 else 0
            last = frameNanos
        }
        Log.d(
            "TPSplash",
            "start short=$short reduceMotion=$reduceMotion waited=${(last - waitStart) / 1_000_000}ms",
        )

        if (simple) {
            // Final assembled logo shown immediately, then hand off after a short readable beat.
            onReveal()
            // short decides the pause, so a short launch waits 350 ms even when reduced motion is
            // also on.
            delay(if (short) 350L else 600L)
            onFinished()
            return@LaunchedEffect
        }

        // 1) The two T / P pieces fly in from the outer sides (staggered).
        launch { tIn.animateTo(1f, tween(560, easing = FastOutSlowInEasing)) }
        // P starts 70 ms after T, so T lands at 560 ms and P at 630 ms.
        launch { delay(70); pIn.animateTo(1f, tween(560, easing = FastOutSlowInEasing)) }
        // 2) The glow behind the logo pulses up, then settles.
        launch {
            delay(480)
            glow.animateTo(1f, tween(260))
            // Both steps run in sequence in one coroutine. The glow peaks at 740 ms, eases to 0.45
            // by 1160 ms and stays there.
            glow.animateTo(0.45f, tween(420))
        }
        // 3) A light streak sweeps across the logo.
        launch {
            delay(640)
            // Sweeps from -0.4 to 1.4 in 520 ms, ending at 1160 ms. The streak is only drawn
            // between -0.3 and 1.3, so it slides in and out past the edges.
            shine.animateTo(1.4f, tween(520, easing = LinearEasing))
        }
        // 4) The name and sub-title fade up.
        launch {
            delay(820)
            // The name finishes at 1200 ms, the same moment onReveal fires.
            name.animateTo(1f, tween(380, easing = FastOutSlowInEasing))
        }

        // This delay runs alongside the children rather than waiting on them. Every child's timing
        // already ends by 1200 ms.
        delay(1200)
        onReveal()
        delay(350)
        onFinished()
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(if (AppColors.isLight) BrandBackground else AppColors.background),
        contentAlignment = Alignment.Center,
    ) {
        val isGold = AppColors.isGold

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Canvas(Modifier.size(260.dp)) {
                    // Both gradient alphas scale with glow.value, so at 0 the circle is fully
                    // transparent. The radius is half the 260 dp canvas.
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(
                                AppColors.primary.copy(alpha = 0.55f * glow.value),
                                AppColors.secondary.copy(alpha = 0.18f * glow.value),
                                Color.Transparent,
                            ),
                        ),
                        radius = size.minDimension / 2,
                    )
                }

                Box(
                    Modifier
                        .size(width = 180.dp, height = 118.dp)
                        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                        .drawWithContent {
                            drawContent()
                            val x = shine.value
                            if (x > -0.3f && x < 1.3f) {
                                // Example: x = 0.5 on a 180 dp wide box centres the streak at 90
                                // dp. The gradient spans ±18% of the width, running diagonally
                                // from top to bottom.
                                val cx = size.width * x
                                drawRect(
                                    brush = Brush.linearGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            Color.White.copy(alpha = 0.55f),
                                            Color.Transparent,
                                        ),
                                        start = Offset(cx - size.width * 0.18f, 0f),
                                        end = Offset(cx + size.width * 0.18f, size.height),
                                    ),
                                    blendMode = BlendMode.SrcAtop,
                                )
                            }
                        },
                ) {
                    Image(
                        painter = painterResource(
                            if (isGold) R.drawable.logo_tp_t_gold else R.drawable.logo_tp_t,
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // At tIn = 0 the T sits 55% of its width to the left and is
                                // invisible. Both images fill the same box, so they overlap once
                                // both reach 1.
                                translationX = -(1f - tIn.value) * size.width * 0.55f
                                alpha = tIn.value
                            },
                    )
                    Image(
                        painter = painterResource(
                            if (isGold) R.drawable.logo_tp_p_gold else R.drawable.logo_tp_p,
                        ),
                        contentDescription = "TP Investing",
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                translationX = (1f - pIn.value) * size.width * 0.55f
                                alpha = pIn.value
                            },
                    )
                }
            }

            Spacer(Modifier.height(4.dp))

            Column(
                modifier = Modifier.graphicsLayer {
                    alpha = name.value
                    // The offset is in pixels, not dp: the text rises from 24 px below to its
                    // resting place.
                    translationY = (1f - name.value) * 24f
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "TP Investing",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "موسوعة التداول العلمية",
                    color = Color.White.copy(alpha = 0.55f),
                    fontSize = 13.sp,
                )
            }
        }
    }
}
