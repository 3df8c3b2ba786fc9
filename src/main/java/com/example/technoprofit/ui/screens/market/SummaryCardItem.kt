/*
 * Wraps SummaryCard so it can be placed as a lazy-list item, passing the data through unchanged.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.technoprofit.data.model.MarketTechnicalData

@Composable
internal fun LazyItemScope.SummaryCardItem(data: MarketTechnicalData) {
    SummaryCard(data)
}
