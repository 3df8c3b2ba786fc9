/*
 * Holds the market summary, trend, last update and buy/sell sentiment values.
 */
package com.example.technoprofit.data.remote

/**
 * Defaults on every field give the no-argument constructor that Firebase getValue needs.
 */
data class MarketUpdate(
    val summary: String        = "",
    val trend: String          = "صعودي",
    val lastUpdate: String     = "",
    val buySentiment: Int      = 50,
    val sellSentiment: Int     = 50
)
