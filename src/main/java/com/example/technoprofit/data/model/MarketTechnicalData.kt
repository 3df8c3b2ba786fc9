/*
 * Maps a technical-analysis summary stored in Firebase Realtime Database; annotating both getter
 * and setter keeps reads and writes on the 'timestamp' and 'indicatorsCollection' keys, while the
 * defaults give the no-arg constructor that deserialization needs and unknown keys are ignored.
 */
package com.example.technoprofit.data.model

import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

@IgnoreExtraProperties
data class MarketTechnicalData(
    // Stored under the 'timestamp' key
    @get:PropertyName("timestamp") @set:PropertyName("timestamp")
    var lastUpdate: Long = 0L,

    var overallStatus: String = "Neutral",
    var ratingTotal: Double = 0.0,
    var oscillators: TechnicalGroup = TechnicalGroup(),
    var movingAverages: TechnicalGroup = TechnicalGroup(),

    // Stored under the 'indicatorsCollection' key (Map<String, Any>)
    @get:PropertyName("indicatorsCollection") @set:PropertyName("indicatorsCollection")
    var indicatorsMap: Map<String, Any>? = null
)
