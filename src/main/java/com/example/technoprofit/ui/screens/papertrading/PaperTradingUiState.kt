/*
 * Holds the paper-trading screen's state as one immutable value, starting with four sample assets
 * and the first one's price selected. Derived figures are recomputed on every read.
 */
package com.example.technoprofit.ui.screens.papertrading

import com.example.technoprofit.data.model.PaperAccount
import java.util.Locale
import kotlin.math.abs

data class PaperTradingUiState(
    val account: PaperAccount = PaperAccount(),
    val selectedSymbol: String = "XAU/USD",
    val availableAssets: List<AvailableAsset> = listOf(
        AvailableAsset("XAU/USD", "Gold", "الذهب", 2500.0, "+12.45 (+0.50%)", true),
        AvailableAsset("EUR/USD", "Euro", "اليورو", 1.0850, "-0.0012 (-0.11%)", false),
        AvailableAsset("GBP/USD", "Pound", "الجنيه الإسترليني", 1.2950, "+0.0025 (+0.19%)", true),
        AvailableAsset("BTC/USD", "Bitcoin", "البيتكوين", 64500.0, "+1200.00 (+1.89%)", true)
    ),
    val currentPrice: Double = 2500.0,
    val lotSize: Double = 0.1,
    val stopLossValue: Double = 0.0,
    val takeProfitValue: Double = 0.0,
    val stopLossInput: String = "",
    val takeProfitInput: String = "",
    val selectedTab: Int = 0,
    val isSubmitting: Boolean = false,
    val message: String? = null,
    val showUpgradeDialog: Boolean = false,
    val lastUpdateTime: String = "12:45:32"
) {
    /**
     * Equals lotSize times 250, floored at 1: lot 0.1 gives 25.0 and lot 0.001 gives 1.0.
     */
    val requiredMargin: Double
        get() = (lotSize * 250.0).coerceAtLeast(1.0)

    /**
     * Uses the same formula as requiredMargin, so the two always match.
     */
    val approxTradeValue: Double
        get() = (lotSize * 250.0).coerceAtLeast(1.0)

    /**
     * A zero or negative balance yields 0.0, so there is no division; floating 50 on 1000 gives
     * 5.0.
     */
    val floatingPnlPercent: Double
        get() = if (account.balance > 0) (account.totalFloatingPnl / account.balance) * 100.0 else 0.0

    val rrRatio: String
        get() {
            // A positive stored value wins, as the steppers keep it unrounded; else the typed text.
            val sl = stopLossValue.takeIf { it > 0.0 } ?: stopLossInput.toDoubleOrNull() ?: 0.0
            val tp = takeProfitValue.takeIf { it > 0.0 } ?: takeProfitInput.toDoubleOrNull() ?: 0.0
            // Returns a dash when either level or the price is missing or non-positive.
            if (sl <= 0.0 || tp <= 0.0 || currentPrice <= 0.0) return "-"
            // Both distances are absolute, so direction is ignored: price 2500, stop 2490 and
            // target 2530 give 30/10, shown as 1:3.0.
            val riskDistance = abs(currentPrice - sl)
            val rewardDistance = abs(tp - currentPrice)
            // A stop equal to the price means zero risk, so a dash replaces the division.
            return if (riskDistance > 0.0) {
                val ratio = rewardDistance / riskDistance
                "1:${String.format(Locale.US, "%.1f", ratio)}"
            } else "-"
        }
}
