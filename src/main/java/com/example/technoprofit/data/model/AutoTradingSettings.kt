/*
 * Holds auto-trading preferences: lot size, break-even and partial or full close settings keyed to
 * TP target numbers, and the entry strategy, all defaulted.
 */
package com.example.technoprofit.data.model

data class AutoTradingSettings(
    val autoLotSize: Double = 0.1, // Default 0.1
    val moveSlToBreakEven: Boolean = true,
    val breakEvenTpTarget: Int = 1,
    val partialClosePercent: Double = 50.0,
    val partialCloseTpTarget: Int = 1,
    val fullCloseTpTarget: Int = 0,
    val entryStrategy: EntryStrategy = EntryStrategy.SIGNAL_ENTRY
)
