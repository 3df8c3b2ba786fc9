/*
 * Immutable snapshot of the technical analysis screen, holding the market data, optional advanced
 * data, chosen timeframe and loading and error flags. A fresh instance starts loading on "1h".
 */
package com.example.technoprofit.ui.screens.market

import com.example.technoprofit.data.model.MarketTechnicalData
import com.example.technoprofit.data.model.NewTechnicalData

data class TechnicalAnalysisUiState(
    val data            : MarketTechnicalData = MarketTechnicalData(),
    val advancedData    : NewTechnicalData?   = null,
    val selectedTimeframe: String             = "1h",
    val isLoading       : Boolean             = true,
    val error           : String?             = null,
)
