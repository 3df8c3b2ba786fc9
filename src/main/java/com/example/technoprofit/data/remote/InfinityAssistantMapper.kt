/*
 * Converts a Firebase snapshot of assistant readings into InfinityAssistantData for one symbol.
 * Each timeframes child whose key normalizes to 1m, 5m, 15m or 1h becomes a frame, and other keys
 * are dropped. The selected frame is read from the root's own fields. When no valid timeframe
 * children exist, the map holds just that frame, or stays empty if no timeframe is known.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.InfinityAssistantData
import com.google.firebase.database.DataSnapshot

fun DataSnapshot.toInfinityAssistantData(symbol: String): InfinityAssistantData {
    val timeframeSnapshots = child("timeframes").children
    // Keys such as "5m" and "5min" both normalize to "5m"; toMap keeps the later one.
    val timeframes = timeframeSnapshots.mapNotNull { snapshot ->
        val timeframe = normalizeInfinityTimeframe(snapshot.key) ?: return@mapNotNull null
        timeframe to snapshot.readFrame(symbol, timeframe)
    }.toMap()

    // Falls back to the first parsed timeframe, then to an empty string.
    val selectedTimeframe = normalizeInfinityTimeframe(child("timeframe").getValue(String::class.java))
        ?: timeframes.keys.firstOrNull()
        ?: ""

    val selected = readFrame(symbol, selectedTimeframe, rootSnapshot = this)
    // Example: with no valid timeframes children and timeframe "60", the map is "1h" to the root
    // frame.
    return selected.copy(timeframes = timeframes.ifEmpty { selectedTimeframe.takeIf { it.isNotBlank() }?.let { mapOf(it to selected) }.orEmpty() })
}

/**
 * Every field is read from rootSnapshot, which is the receiver unless the caller passes another
 * snapshot.
 */
private fun DataSnapshot.readFrame(
    symbol: String,
    timeframe: String,
    rootSnapshot: DataSnapshot = this
): InfinityAssistantData = InfinityAssistantData(
    symbol = symbol,
    timeframe = timeframe,
    rsiValue = rootSnapshot.readField("rsiValue", "—"),
    volumeState = rootSnapshot.readField("volumeState", "—"),
    momentumState = rootSnapshot.readField("momentumState", "—"),
    bullishDegree = rootSnapshot.readField("bullishDegree", "—"),
    vwapRelation = rootSnapshot.readField("vwapRelation", "—"),
    bearishDegree = rootSnapshot.readField("bearishDegree", "—"),
    bearishStatus = rootSnapshot.readField("bearishStatus", "—"),
    upperLiquidityDist = rootSnapshot.readField("upperLiquidityDist", "—"),
    upperLiquidityStatus = rootSnapshot.readField("upperLiquidityStatus", "—"),
    upperLiquidityLevel = rootSnapshot.readField("upperLiquidityLevel", "—"),
    lowerLiquidityLevel = rootSnapshot.readField("lowerLiquidityLevel", "—"),
    liquidityAction = rootSnapshot.readField("liquidityAction", "—"),
    liquidityProximity = rootSnapshot.readField("liquidityProximity", "—"),
    choppinessIndex = rootSnapshot.readField("choppinessIndex", "—"),
    choppinessState = rootSnapshot.readField("choppinessState", "—"),
    analysisDecision = rootSnapshot.readField("analysisDecision", "—"),
    decisionScore = rootSnapshot.readField("decisionScore", "—"),
    candleRating = rootSnapshot.readField("candleRating", "—"),
    timestamp = rootSnapshot.child("timestamp").getValue(Long::class.java)
)

/**
 * Non-string values become their toString text; an absent child yields the default.
 */
private fun DataSnapshot.readField(key: String, default: String): String =
    child(key).value?.toString() ?: default

/**
 * Trims and lowercases first, so " 15MIN " maps to "15m"; anything unlisted returns null.
 */
private fun normalizeInfinityTimeframe(value: String?): String? =
    when (value?.trim()?.lowercase()) {
        "1m", "1min", "1" -> "1m"
        "5m", "5min", "5" -> "5m"
        "15m", "15min", "15" -> "15m"
        "1h", "60m", "60", "1hr" -> "1h"
        else -> null
    }
