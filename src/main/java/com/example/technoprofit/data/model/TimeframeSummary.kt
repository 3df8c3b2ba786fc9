/*
 * Carries a confidence value and text ratings for one timeframe, all defaulting to Neutral except
 * volatility, which defaults to Normal.
 */
package com.example.technoprofit.data.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class TimeframeSummary(
    val confidence: Double = 0.0,
    val movingAverages: String = "Neutral",
    val oscillators: String = "Neutral",
    val summary: String = "Neutral",
    val volatility: String = "Normal"
)
