/*
 * Lists the five top-level screens used for bottom navigation, in this order.
 */
@file:JvmName("ScreenKt")

package com.example.technoprofit.ui.navigation

val bottomNavItems = listOf(
    Screen.Home,
    Screen.Signals,
    Screen.Market,
    Screen.Academy,
    Screen.Profile
)
