/*
 * Holds the app's current theme colors as Compose snapshot state, so composables that read them
 * recompose when the mode changes. Writes go only through applyMode or applyGold. applyMode first
 * calls applyGold, which resets every color except onSurface to the gold or brand palette, and
 * then lays the light colors over the result. Light mode is ignored while gold is on.
 */
package com.example.technoprofit.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

object AppColors {
    var isGold by mutableStateOf(false)
        private set

    var background by mutableStateOf(BrandBackground)
        private set

    var surface by mutableStateOf(BrandSurface)
        private set

    var surfaceHigh by mutableStateOf(BrandSurfaceHigh)
        private set

    var primary by mutableStateOf(BrandPurple)
        private set

    var primaryLight by mutableStateOf(BrandPurpleLight)
        private set

    var secondary by mutableStateOf(BrandPink)
        private set

    var onPrimary by mutableStateOf(Color.White)
        private set

    var onSurface by mutableStateOf(Color.White)
        private set
    
    var isLight by mutableStateOf(false)
        private set

    /**
     * For example, applyMode(true, true) gives the full gold palette with isLight false and white
     * onSurface. Light mode keeps the brand primary, secondary and onPrimary, because only five
     * slots are overridden.
     */
    fun applyMode(gold: Boolean, light: Boolean) {
        applyGold(gold)
        isLight = light && !gold
        if (isLight) {
            background = LightBg
            surface = LightCard
            surfaceHigh = LightCardHigh
            primaryLight = Color(0xFF6A3BD8)
            onSurface = LightText
        } else {
            // applyGold never sets onSurface, so without this branch LightText would stay after
            // switching from light back to dark or gold.
            onSurface = Color.White
        }
    }

    fun applyGold(gold: Boolean) {
        isGold = gold
        background = if (gold) GoldBlack else BrandBackground
        surface = if (gold) GoldSurface else BrandSurface
        surfaceHigh = if (gold) GoldSurfaceHigh else BrandSurfaceHigh
        primary = if (gold) GoldAccent else BrandPurple
        primaryLight = if (gold) GoldLight else BrandPurpleLight
        secondary = if (gold) GoldLight else BrandPink
        onPrimary = if (gold) Color.Black else Color.White
    }

    /**
     * The getter is re-evaluated on each read, so it follows isGold. Both branches give three
     * stops, with a literal middle color between the accent and the light shade.
     */
    val gradient: List<Color> get() = if (isGold) {
        listOf(GoldAccent, Color(0xFFE6C35C), GoldLight)
    } else {
        listOf(BrandPurple, Color(0xFFB52BD9), BrandPink)
    }
}
