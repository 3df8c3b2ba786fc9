/*
 * Holds the risk calculator's inputs as raw typed text, together with the numeric results derived
 * from them; results stay zero and invalid by default.
 */
package com.example.technoprofit.ui.screens.profile

data class RiskCalcUiState(
    val balance: String = "1000",
    val riskPercent: String = "1",
    val entryPrice: String = "",
    val stopLoss: String = "",
    val takeProfit: String = "",
    val selectedAsset: AssetType = AssetType.GOLD,
    // Results
    val lotSize: Double = 0.0,
    val riskAmount: Double = 0.0,
    val rewardAmount: Double = 0.0,
    val rrRatio: Double = 0.0,
    val isValid: Boolean = false
)
