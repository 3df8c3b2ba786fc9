/*
 * Adds one lazy-list item that shows the SYP buy and sell rates, read from the shared prices
 * state.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

internal fun LazyListScope.CurrencyTableItem(
    uiState: State<LocalPricesUiState>
) {
    item {
        CurrencyTableSYP(uiState.value.sypBuy, uiState.value.sypSell)
    }
}
