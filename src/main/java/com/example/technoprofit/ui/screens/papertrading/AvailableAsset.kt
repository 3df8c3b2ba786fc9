/*
 * One tradable instrument: display names, price, preformatted change text and sign flag.
 */
package com.example.technoprofit.ui.screens.papertrading

data class AvailableAsset(
    val symbol: String,
    val name: String,
    val arabicName: String,
    val currentPrice: Double,
    val changePercent: String,
    val isPositive: Boolean
)
