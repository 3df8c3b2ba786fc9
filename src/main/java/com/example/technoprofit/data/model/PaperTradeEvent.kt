/*
 * Records one step in a paper trade's history: kind, time, price, lots and text.
 */
package com.example.technoprofit.data.model

data class PaperTradeEvent(
    val type: TradeEventType = TradeEventType.OPENED,
    val timestamp: Long = System.currentTimeMillis(),
    val price: Double = 0.0,
    val lotSize: Double = 0.0,
    val description: String = ""
)
