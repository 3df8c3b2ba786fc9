package com.example.technoprofit.ui.screens.market

// Click handler that reloads the technicals for the chosen timeframe
internal fun LoadTechnicalsAction(
    viewModel: TechnicalAnalysisViewModel,
    symbol: String,
    timeframe: String
): () -> Unit = {
    viewModel.loadTechnicals(symbol, timeframe)
}
