/*
 * Lays out the local prices screen inside a pull-to-refresh box, with a ticker row fixed at the
 * top and a scrolling list of exchange-rate, gold and foreign-work sections below it. The colors
 * and the shared State come from the caller; the sections receive the State itself rather than a
 * snapshot.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Content of the pull-to-refresh box: the price ticker above a list of price sections. */
internal class LocalPricesPullToRefreshContent(
    private val onBackgroundColor: androidx.compose.ui.graphics.Color,
    private val uiState: State<LocalPricesUiState>,
    private val primaryColor: androidx.compose.ui.graphics.Color
) {
    /**
     * Operator invoke lets callers use an instance like a composable function; the box argument is
     * never read.
     */
    @Composable
    operator fun invoke(
        box: BoxScope
    ) {
        Column(
            modifier = Modifier.Companion.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Kept outside the LazyColumn so it does not scroll; reading uiState.value here makes
            // this scope recompose on state changes.
            PriceTickerRow(uiState.value)
            // spacedBy inserts 20 dp between each pair of entries emitted below.
            LazyColumn(
                modifier = Modifier.Companion.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(top = 16.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                content = {
                    ExchangeRateTitle(onBackgroundColor)
                    CurrencyTableItem(uiState)
                    GoldTitle(onBackgroundColor)
                    Gold24Card(primaryColor, uiState)
                    Gold21Card(primaryColor, uiState)
                    Gold18Card(primaryColor, uiState)
                    ForeignWorkTitle(onBackgroundColor)
                    item {
                        // A new wrapper object holding the State is created each time this item
                        // composes.
                        with(CurrencyRatesItem(uiState)) { invoke() }
                    }
                    item {
                        with(LastUpdateItem(uiState)) { invoke() }
                    }
                }
            )
        }
    }
}
