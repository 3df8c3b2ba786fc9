/*
 * Groups one timeframe's technical readings into a row, each field an unparsed string.
 */
package com.example.technoprofit.ui.screens.home

data class GoldTechnicalRow(
    val timeframe: String,
    val oscillators: String,
    val summary: String,
    val movingAverages: String,
    val confidence: String,
    val volatility: String
)
