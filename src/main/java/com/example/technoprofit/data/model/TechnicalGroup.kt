/*
 * Holds a rating, a score and buy, sell and neutral counts for one group.
 */
package com.example.technoprofit.data.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class TechnicalGroup(
    var rating: String = "Neutral",
    var score: Double = 0.0,
    var buyCount: Int = 0,
    var sellCount: Int = 0,
    var neutralCount: Int = 0
)
