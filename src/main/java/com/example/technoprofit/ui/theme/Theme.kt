/*
 * Defines three Material 3 color schemes (brand dark, gold and light) and a composable that picks
 * one of them and wraps its content in MaterialTheme with the shared Typography. When goldMode is
 * given, the composable first passes it to AppColors.applyMode, then reads AppColors.isGold and
 * isLight, so that call has to come before the scheme is chosen. The gold scheme takes priority
 * over the light one, and the light flag takes priority over the dark-theme parameter.
 */
package com.example.technoprofit.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Brand dark scheme: purple and pink accents with white text, and the surfaceContainer slots reuse
 * the surface colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary          = BrandPurple,
    onPrimary        = Color.White,

    secondary          = BrandPink,
    onSecondary        = Color.White,
    tertiary           = BrandPink,

    background       = BrandBackground,
    onBackground     = Color.White,
    surface          = BrandSurface,
    onSurface        = Color.White,
    surfaceVariant   = BrandSurfaceHigh,
    onSurfaceVariant = Color(0xFFB8BED0),

    outline          = Color(0xFF2A3150),
    surfaceContainer        = BrandSurface,
    surfaceContainerHigh    = BrandSurfaceHigh
)

/**
 * The gold palette is also built with darkColorScheme, but its gold accents carry black text
 * instead of white.
 */
private val GoldColorScheme = darkColorScheme(
    primary          = GoldAccent,
    onPrimary        = Color.Black,

    secondary          = GoldLight,
    onSecondary        = Color.Black,
    tertiary           = GoldLight,

    background       = GoldBlack,
    onBackground     = Color.White,
    surface          = GoldSurface,
    onSurface        = Color.White,
    surfaceVariant   = GoldSurfaceHigh,
    onSurfaceVariant = Color(0xFFCFC6B0),

    outline          = Color(0xFF3A3220),
    surfaceContainer        = GoldSurface,
    surfaceContainerHigh    = GoldSurfaceHigh
)

/**
 * Keeps the brand purple and pink accents of the dark scheme, but uses light backgrounds with dark
 * text.
 */
private val LightColorScheme = lightColorScheme(
    primary          = BrandPurple,
    onPrimary        = Color.White,

    secondary        = BrandPink,
    onSecondary      = Color.White,
    tertiary         = BrandPink,

    background       = LightBg,
    onBackground     = LightText,
    surface          = LightCard,
    onSurface        = LightText,
    surfaceVariant   = LightCardHigh,
    onSurfaceVariant = Color(0xFF5A6075),

    outline          = Color(0xFFD5D9E4),
    surfaceContainer        = LightCard,
    surfaceContainerHigh    = Color(0xFFEEF0F6)
)

@Composable
fun TechnoProfitTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    goldMode: Boolean? = null,
    content: @Composable () -> Unit
) {
    // Apply mode to AppColors before computing the scheme
    if (goldMode != null) {
        // When goldMode is null, AppColors keeps whatever mode it already holds, so an earlier choice
        // persists across recompositions.
        AppColors.applyMode(goldMode, light = !darkTheme)
    }
    
    // Branch order decides priority: with isGold and isLight both true, gold still wins. For
    // example, isGold false, isLight false and darkTheme true gives DarkColorScheme, and the same
    // flags with darkTheme false fall to the light scheme.
    val colorScheme = when {
        AppColors.isGold  -> GoldColorScheme
        AppColors.isLight -> LightColorScheme
        darkTheme           -> DarkColorScheme
        else                -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = Typography,
        content     = content
    )
}
