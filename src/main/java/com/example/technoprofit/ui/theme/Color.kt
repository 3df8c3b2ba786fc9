/*
 * Defines fixed color constants for the brand, gold, light and semantic palettes, plus getter
 * aliases that forward to AppColors. The plain vals never change. The alias getters read AppColors
 * state on every access, so composables using the alias names recompose and pick up gold or light
 * mode just as if they read AppColors directly.
 */
package com.example.technoprofit.ui.theme

// Base Color Palette
val BrandBackground = androidx.compose.ui.graphics.Color(0xFF0B0E17)
val BrandSurface = androidx.compose.ui.graphics.Color(0xFF161B2E)
val BrandSurfaceHigh = androidx.compose.ui.graphics.Color(0xFF1E2440)
val BrandPurple = androidx.compose.ui.graphics.Color(0xFF7B2FF7)
val BrandPurpleLight = androidx.compose.ui.graphics.Color(0xFFB794FF)
val BrandPink = androidx.compose.ui.graphics.Color(0xFFFF2E7E)
/**
 * This two-stop gradient is fixed, unlike AppColors.gradient, which has three stops and follows
 * gold mode.
 */
val BrandGradient = listOf(BrandPurple, BrandPink)

// Gold Mode Colors
val GoldBlack = androidx.compose.ui.graphics.Color(0xFF0A0A0A)
val GoldSurface = androidx.compose.ui.graphics.Color(0xFF17140F)
val GoldSurfaceHigh = androidx.compose.ui.graphics.Color(0xFF221D14)
val GoldAccent = androidx.compose.ui.graphics.Color(0xFFC9A227)
val GoldLight = androidx.compose.ui.graphics.Color(0xFFF3D57A)

// Light Mode Colors
val LightBg = androidx.compose.ui.graphics.Color(0xFFF4F6FB)
val LightCard = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val LightCardHigh = androidx.compose.ui.graphics.Color(0xFFE9ECF5)
val LightText = androidx.compose.ui.graphics.Color(0xFF11131C)

// Semantic Colors
val NeonGreen = androidx.compose.ui.graphics.Color(0xFF39FF14)
val SuccessGreen = androidx.compose.ui.graphics.Color(0xFF00E676)
val VibrantRed = androidx.compose.ui.graphics.Color(0xFFFF0000)
val DangerRed = androidx.compose.ui.graphics.Color(0xFFFF5252)

/**
 * These light colors are separate from the set AppColors.applyMode uses, which is LightBg,
 * LightCard, LightCardHigh and LightText.
 */
val LightBackground = androidx.compose.ui.graphics.Color(0xFFF5F7FA)
val LightSurface = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val LightSurfaceVariant = androidx.compose.ui.graphics.Color(0xFFEDF2F7)
val GoldPrimary = androidx.compose.ui.graphics.Color(0xFFFFD700)
val WhitePrimary = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val GraySecondary = androidx.compose.ui.graphics.Color(0xFF9BA3AF)
val PureWhite = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
val MarketBlue = androidx.compose.ui.graphics.Color(0xFF42A5F5)

// Aliases that follow the current theme state in AppColors
val PurplePrimary get() = AppColors.primary
/**
 * Both names return primaryLight, so they give BrandPurpleLight in the default mode and GoldLight
 * in gold mode.
 */
val PurpleSecondary get() = AppColors.primaryLight
val PurpleAccent get() = AppColors.primaryLight

/**
 * The Dark names track whatever background is current, so after applyMode(false, true)
 * DarkBackground returns LightBg and DarkSurface returns LightCard.
 */
val DarkBackground get() = AppColors.background
val DarkSurface get() = AppColors.surface
val DarkSurfaceVariant get() = AppColors.surfaceHigh

val MarketBackground get() = AppColors.background
val MarketSurface get() = AppColors.surface
val MarketPurple get() = AppColors.primaryLight

/**
 * These follow the same slots as DarkSurface and DarkBackground, so in gold mode they resolve to
 * GoldSurface and GoldBlack.
 */
val GraphiteGray get() = AppColors.surface
val DeepObsidian get() = AppColors.background
