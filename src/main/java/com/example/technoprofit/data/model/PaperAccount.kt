/*
 * Models a simulated trading account; the stored fields hold cash, settings and trades, and each
 * body property is recomputed from them on every access.
 */
package com.example.technoprofit.data.model

data class PaperAccount(
    val balance: Double = 10000.0,
    val initialBalance: Double = 10000.0,

    val isAutoTradingEnabled: Boolean = false,
    val autoTradingEnabledAt: Long = System.currentTimeMillis(),
    val autoTradingSettings: AutoTradingSettings = AutoTradingSettings(),
    val processedSignalEvents: Set<String> = emptySet(),

    val openTrades: List<PaperTrade> = emptyList(),
    val closedTrades: List<PaperTrade> = emptyList()
) {
    val totalFloatingPnl: Double get() = openTrades.sumOf { it.calculateFloatingPnl() }
    /**
     * Adds the open trades' unrealised PnL, so a balance of 10000 with -150 floating gives equity
     * 9850.
     */
    val equity: Double get() = balance + totalFloatingPnl

    val totalTradesCount: Int get() = closedTrades.size
    val winningTradesCount: Int get() = closedTrades.count { it.getTotalPnl() > 0 }
    val losingTradesCount: Int get() = closedTrades.count { it.getTotalPnl() < 0 }
    /**
     * Falls back to 0.0 when no trade has closed.
     */
    val bestTrade: Double get() = closedTrades.maxOfOrNull { it.getTotalPnl() } ?: 0.0
    val worstTrade: Double get() = closedTrades.minOfOrNull { it.getTotalPnl() } ?: 0.0
    /**
     * Zero-PnL trades count in the total but not as wins, so 3 wins out of 4 closed trades gives
     * 75.0.
     */
    val winRate: Double get() = if (totalTradesCount > 0) (winningTradesCount.toDouble() / totalTradesCount) * 100.0 else 0.0
    val netProfit: Double get() = balance - initialBalance
}
