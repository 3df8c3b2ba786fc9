/*
 * Holds one simulated trade as an immutable record of its lots, prices, targets and history, and
 * derives profit from those values on demand. Floating profit covers only the remaining lots,
 * priced at the close price once set, else the current price; total profit adds the realized
 * amount.
 */
package com.example.technoprofit.data.model

data class PaperTrade(
    val id: String = "",
    val signalId: String? = null,
    val source: TradeSource = TradeSource.MANUAL,
    val symbol: String = "XAU/USD",
    val isBuy: Boolean = true,
    
    val initialLotSize: Double = 0.1,
    val remainingLotSize: Double = 0.1,
    
    val entryPrice: Double = 0.0,
    val currentPrice: Double = 0.0,
    val closePrice: Double? = null,
    
    val stopLoss: Double? = null,
    val takeProfit: Double? = null,
    val tps: List<Double> = emptyList(),
    val highestProcessedTpHit: Int = 0,
    
    val realizedPnl: Double = 0.0,
    val openedAt: Long = System.currentTimeMillis(),
    val closedAt: Long? = null,
    val status: TradeStatus = TradeStatus.OPEN,
    val events: List<PaperTradeEvent> = emptyList(),
    val notes: String = ""
) {
    fun calculateFloatingPnl(activePrice: Double = closePrice ?: currentPrice): Double {
        val priceDiff = if (isBuy) activePrice - entryPrice else entryPrice - activePrice
        // Contract size comes from substring matches on the upper-cased symbol, checked in order,
        // so a symbol containing both XAU and BTC uses 100.
        val contractSize = when {
            symbol.uppercase().contains("XAU") || symbol.uppercase().contains("GOLD") -> 100.0
            symbol.uppercase().contains("XAG") || symbol.uppercase().contains("SILVER") -> 5000.0
            symbol.uppercase().contains("BTC") || symbol.uppercase().contains("CRYPTO") -> 1.0
            else -> 100000.0 // Default Forex rule
        }
        // Example: a buy of XAU/USD at 2000.0 marked at 2010.5 with 0.1 lots gives 10.5 × 0.1 ×
        // 100 = 105.0, then rounded to two decimals.
        val floatingPnl = priceDiff * remainingLotSize * contractSize
        return Math.round(floatingPnl * 100) / 100.0
    }

    fun getTotalPnl(): Double {
        return realizedPnl + calculateFloatingPnl()
    }
}
