/*
 * Holds summary figures for trade signals as one immutable value.
 */
package com.example.technoprofit.ui.screens.signals

/**
 * Every field has a default (zero, or "None" for highestTarget), so DashboardStats() alone
 * represents an empty summary.
 */
data class DashboardStats(
    val totalSignals: Int = 0,
    val winCount: Int = 0,
    val lossCount: Int = 0,
    val totalProfitPips: Int = 0,
    val totalLossPips: Int = 0,
    val netResultPips: Int = 0,
    val successRate: Float = 0f,
    val tp10Count: Int = 0,
    val bestTrade: Int = 0,
    val worstTrade: Int = 0,
    val highestTarget: String = "None",
    val avgProfit: Double = 0.0,
    val avgLoss: Double = 0.0
)
