/*
 * Holds one asset quote; prices and changes are preformatted strings, and isPositive carries the
 * direction apart from the sign.
 */
package com.example.technoprofit.ui.screens.market

data class MarketAsset(
    val symbol: String = "",
    val name: String = "",
    val price: String = "0.00",
    val change: String = "0.00",
    val changePercent: String = "0.00%",
    val isPositive: Boolean = true,
    val high: String = "0.00",
    val low: String = "0.00",
    val isFavorite: Boolean = false
)
