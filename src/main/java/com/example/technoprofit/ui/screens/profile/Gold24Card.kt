/*
 * Adds one lazy-list item that renders a GoldPriceCard for 24 karat gold, using the same shared
 * state as the other karat cards.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.Gold24Card(
    primaryColor: Color,
    uiState: State<LocalPricesUiState>
) {
    item {
        // The factor 1.0 is 24/24; reading uiState.value inside the item recomposes this card when
        // the state changes.
        GoldPriceCard(
            "عيار 24", "سعر الجرام العالمي",
            uiState.value.globalOunce, 1.0, uiState.value.goldChangePercent,
            uiState.value.isGoldPositive, primaryColor
        )
    }
}
