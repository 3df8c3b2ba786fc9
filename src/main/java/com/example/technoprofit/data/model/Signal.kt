/*
 * Holds one trading signal as an immutable value; every property has a default, so an instance can
 * be built with no arguments and changed through copy.
 */
package com.example.technoprofit.data.model

/**
 * The prices entry, sl and resultPips are strings while tps is a list of doubles; each ts-prefixed
 * property is nullable and defaults to null, so readers must handle its absence.
 */
data class Signal(
    val id: String = "",
    val firebaseKey: String = "",
    val legacyId: String = "",
    val revision: Long = 0L,
    val revisionFingerprint: String = "",
    val pair: String = "",
    val timeframe: String = "1",
    val type: String = "BUY",
    val status: String = "LIVE",
    val entry: String = "",
    val sl: String = "",
    val tps: List<Double> = emptyList(), 
    val highestTpHit: Int = 0,
    val resultPips: String = "",
    val time: String = "",
    val lastUpdateDate: String = "",
    val isVip: Boolean = false,
    val category: String = "Free",
    val provider: String = "Infinity Trend",
    val accuracy: String = "",
    val tsScore: Int? = null,
    val tsLevel: String? = null,
    val tsOverall: Int? = null,
    val tsMA: Int? = null,
    val tsInd: Int? = null,
    val tsBaseConfidence: Int? = null,
    val tsAlignmentCount: Int? = null,
    val tsTimeframe: String? = null,
    val tsVolatility: String? = null,
    val tsReasons: List<String>? = null
)
