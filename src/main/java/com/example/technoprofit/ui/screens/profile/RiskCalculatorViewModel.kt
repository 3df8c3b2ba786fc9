/*
 * Turns the risk calculator's text fields into a position size and reward figures. Each update
 * method writes one raw input into the shared state flow, then calls calculate(), which rereads
 * the whole state and writes the results back. Each edit therefore makes two state updates: the
 * input first, then the results.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.abs

class RiskCalculatorViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(RiskCalcUiState())
    val uiState: StateFlow<RiskCalcUiState> = _uiState.asStateFlow()

    fun updateBalance(value: String) {
        _uiState.update { it.copy(balance = value) }
        calculate()
    }

    fun updateRiskPercent(value: String) {
        _uiState.update { it.copy(riskPercent = value) }
        calculate()
    }

    fun updateEntry(value: String) {
        _uiState.update { it.copy(entryPrice = value) }
        calculate()
    }

    fun updateStopLoss(value: String) {
        _uiState.update { it.copy(stopLoss = value) }
        calculate()
    }

    fun updateTakeProfit(value: String) {
        _uiState.update { it.copy(takeProfit = value) }
        calculate()
    }

    fun selectAsset(asset: AssetType) {
        _uiState.update { it.copy(selectedAsset = asset) }
        calculate()
    }

    private fun calculate() {
        val state = _uiState.value

        // Empty or unparsable text becomes 0.0, which the guard below rejects for balance, entry
        // and stop loss.
        val balance = state.balance.toDoubleOrNull() ?: 0.0
        val riskPct = state.riskPercent.toDoubleOrNull() ?: 0.0
        val entry = state.entryPrice.toDoubleOrNull() ?: 0.0
        val sl = state.stopLoss.toDoubleOrNull() ?: 0.0
        val tp = state.takeProfit.toDoubleOrNull() ?: 0.0

        // Guard: balance, entry and stop loss must be positive, and entry must differ from stop loss
        if (balance <= 0.0 || entry <= 0.0 || sl <= 0.0 || entry == sl) {
             // Only lotSize and isValid are reset here; riskAmount, rewardAmount and rrRatio keep
             // their previous values.
             _uiState.update {
                it.copy(
                    lotSize = 0.0,
                    isValid = false
                )
            }
            return
        }

        val riskAmount = balance * (riskPct / 100.0)
        val priceDiff = abs(entry - sl)

        // Example: balance 1000 and risk 1 give riskAmount 10; entry 2000 and stop 1990 give
        // priceDiff 10; a contractSize of 100 gives lot 10 / (10 * 100) = 0.01.
        val contractSize = state.selectedAsset.contractSize

        // Lot = Risk$ / (|Entry - SL| * contractSize)
        val lotSize = riskAmount / (priceDiff * contractSize)

        val rewardAmount: Double
        val rrRatio: Double

        // Take profit is optional: a missing or non-positive value leaves reward and ratio at
        // zero.
        if (tp > 0.0) {
            val tpDiff = abs(tp - entry)
            // Continuing the example, take profit 2020 gives tpDiff 20, reward 0.01 * 20 * 100 =
            // 20 and ratio 2.0.
            rewardAmount = lotSize * tpDiff * contractSize
            rrRatio = if (priceDiff > 0) tpDiff / priceDiff else 0.0
        } else {
            rewardAmount = 0.0
            rrRatio = 0.0
        }

        _uiState.update {
            it.copy(
                lotSize = lotSize,
                riskAmount = riskAmount,
                rewardAmount = rewardAmount,
                rrRatio = rrRatio,
                isValid = true
            )
        }
    }
}
