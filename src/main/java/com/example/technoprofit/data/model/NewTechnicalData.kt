/*
 * Carries a symbol's live price, advanced metrics and per-timeframe summaries from Firebase;
 * because every field has a default, the mapper can build it without arguments.
 */
package com.example.technoprofit.data.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class NewTechnicalData(
    val symbol: String = "",
    val livePrice: Double = 0.0,
    val baseTimeframe: String = "1",
    val advancedMetrics: AdvancedMetrics = AdvancedMetrics(),
    val timeframes: Map<String, TimeframeSummary> = emptyMap()
)
