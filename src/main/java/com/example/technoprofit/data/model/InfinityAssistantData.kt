/*
 * Holds one snapshot of readings for a symbol, with each reading stored as display text and
 * further snapshots nested by string key.
 */
package com.example.technoprofit.data.model

/**
 * Text fields default to a dash, except symbol, which defaults to XAUUSD, and timeframe, which
 * defaults to empty; timestamp stays null unless set, and each nested entry can carry its own map.
 */
data class InfinityAssistantData(
    val symbol: String = "XAUUSD",
    val timeframe: String = "",
    val rsiValue: String = "—",
    val volumeState: String = "—",
    val momentumState: String = "—",
    val bullishDegree: String = "—",
    val vwapRelation: String = "—",
    val bearishDegree: String = "—",
    val bearishStatus: String = "—",
    val upperLiquidityDist: String = "—",
    val upperLiquidityStatus: String = "—",
    val upperLiquidityLevel: String = "—",
    val lowerLiquidityLevel: String = "—",
    val liquidityAction: String = "—",
    val liquidityProximity: String = "—",
    val choppinessIndex: String = "—",
    val choppinessState: String = "—",
    val analysisDecision: String = "—",

    val decisionScore: String = "—",
    val candleRating: String = "—",

    val timestamp: Long? = null,

    val timeframes: Map<String, InfinityAssistantData> = emptyMap()

)
