/*
 * Bias string constants stored by GoldAnalysisPreview, whose default is RANGE.
 */
package com.example.technoprofit.data.model

object GoldBias {
    const val BULLISH = "BULLISH"
    const val BEARISH = "BEARISH"
    const val RANGE = "RANGE"
}
