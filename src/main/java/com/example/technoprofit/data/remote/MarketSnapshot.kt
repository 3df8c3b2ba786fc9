/*
 * Bundles what one market summary shows: the gold quote and its direction, trend and summary text,
 * buy sentiment, latest signal and today's events.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.ui.screens.market.EconomicEvent

data class MarketSnapshot(
    val goldPrice: String?,
    val goldChange: String?,
    val goldUp: Boolean,
    val trend: String?,
    val summary: String?,
    val buySentiment: Int?,
    val latestSignal: Signal?,
    val todaysEvents: List<EconomicEvent>
)
