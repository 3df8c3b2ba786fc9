/*
 * Chooses the confidence and volatility shown on the advanced-metrics card inside a lazy list,
 * preferring the selected timeframe's values over the overall metrics in adv.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.technoprofit.data.model.NewTechnicalData
import com.example.technoprofit.data.model.TimeframeSummary

@Composable
internal fun LazyItemScope.AdvancedMetricsItem(
    selectedTfData: TimeframeSummary?,
    adv: NewTechnicalData
) {
    // The elvis fallback applies whenever the left side is null, including when no timeframe is
    // selected.
    val confidence = selectedTfData?.confidence ?: adv.advancedMetrics.confidenceScore
    val volatility = selectedTfData?.volatility ?: adv.advancedMetrics.volatilityState
    AdvancedMetricsCard(confidence, volatility)
}
