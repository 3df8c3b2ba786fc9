/*
 * Holds one asset quote as display text, numeric price and direction.
 */
package com.example.technoprofit.data.remote

data class LiveAssetPrice(
    val symbol: String,
    val price: String,
    val rawPrice: Double = 0.0,
    val changePercent: String,
    val isPositive: Boolean
)
