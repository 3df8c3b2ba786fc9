/*
 * Holds a confidence score and a volatility state label, both defaulted.
 */
package com.example.technoprofit.data.model

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Firebase mapping skips stored keys that match no field here.
 */
@IgnoreExtraProperties
data class AdvancedMetrics(
    val confidenceScore: Double = 0.0,
    val volatilityState: String = "Normal"
)
