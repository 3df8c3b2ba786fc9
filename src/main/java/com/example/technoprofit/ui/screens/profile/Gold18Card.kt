/*
 * Adds one lazy-list item that renders a GoldPriceCard for 18 karat gold from the shared ounce
 * price and change data.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.Gold18Card(
    primaryColor: Color,
    uiState: State<LocalPricesUiState>
) {
    item {
        // The factor 0.75 is 18/24, the share of pure gold in 18 karat.
        GoldPriceCard(
            "عيار 18", "سعر الجرام العالمي",
            uiState.value.globalOunce, 0.75, uiState.value.goldChangePercent,
            uiState.value.isGoldPositive, primaryColor
        )
    }
}
