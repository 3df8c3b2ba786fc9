/*
 * Draws the brand logo as a square of the given size, clipped to a shape whose default corner
 * radius is 24% of that size and filled with a theme-dependent container color. The image inside
 * switches to the gold drawable when the palette reports gold. getTpBrandDark gives the palette
 * background without the light-mode check that TpLogo's default color applies.
 */
package com.example.technoprofit.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.BrandBackground

/**
 * Always returns the palette background, even in light mode, where TpLogo defaults to
 * BrandBackground instead.
 */
fun getTpBrandDark(): Color = AppColors.background

/** الشعار — صورة شفافة فوق خلفية رسمية من لوحة النظام. */
@Composable
fun TpLogo(
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(size * 0.24f),
    containerColor: Color = if (AppColors.isLight) BrandBackground else AppColors.background,
) {
    // Clip comes before background so the fill is drawn inside the rounded shape. For size 50.dp
    // the default radius is 12.dp.
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(containerColor),
        contentAlignment = Alignment.Center,
    ) {
        // Padding is 16% of size on each side, so a 50.dp logo leaves 34.dp for the image, and Fit
        // keeps its aspect ratio inside that area.
        Image(
            painter = painterResource(if (AppColors.isGold) R.drawable.logo_tp_gold else R.drawable.logo_tp),
            contentDescription = "Orbitline Markets",
            modifier = Modifier
                .fillMaxSize()
                .padding(size * 0.16f),
            contentScale = ContentScale.Fit,
        )
    }
}
