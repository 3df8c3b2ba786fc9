/*
 * Holds the immutable state a local prices screen renders: Syrian pound buy and sell quotes, the
 * global gold ounce price with its change, other currency rates, and the loading status.
 */
package com.example.technoprofit.ui.screens.profile

/**
 * Every field has a default, so LocalPricesUiState() builds a fully filled state; prices are kept
 * as display strings except globalOunce, and the generated copy() replaces single fields.
 */
data class LocalPricesUiState(
    val sypBuy: String = "14,800",
    val sypSell: String = "14,950",
    val globalOunce: Double = 2430.0,
    val goldChangePercent: String = "0.45%+",
    val isGoldPositive: Boolean = true,
    val otherRates: List<CurrencyRate> = listOf(
        CurrencyRate("TRY", "33.55", "33.65", "0.45", true, "🇹🇷", "ليرة تركية"),
        CurrencyRate("EUR", "0.915", "0.917", "0.10", true, "🇪🇺", "يورو"),
        CurrencyRate("SAR", "3.71", "3.79", "0.01", true, "🇸🇦", "ريال سعودي"),
        CurrencyRate("EGP", "48.20", "48.50", "1.20", true, "🇪🇬", "جنيه مصري")
    ),
    val lastUpdate: String = "جاري التحديث...",
    val isLoading: Boolean = false
)
