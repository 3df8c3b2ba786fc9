/*
 * Holds the engine's result. The defaults give a zero score, the middle level label and no
 * reasons.
 */
package com.example.technoprofit.util

data class TradeStrengthResult(
    val score: Int = 0,
    val level: String = "متوسطة",
    val overallScore: Int = 0,
    val maScore: Int = 0,
    val indScore: Int = 0,
    val reasons: List<String> = emptyList()
)
