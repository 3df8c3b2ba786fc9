/*
 * Adds one lazy-list item that renders a GoldPriceCard for 21 karat gold from the shared ounce
 * price and change data.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.Gold21Card(
    primaryColor: Color,
    uiState: State<LocalPricesUiState>
) {
    item {
        // The factor 0.875 is 21/24, the share of pure gold in 21 karat.
        GoldPriceCard(
            "عيار 21", "سعر الجرام العالمي",
            uiState.value.globalOunce, 0.875, uiState.value.goldChangePercent,
            uiState.value.isGoldPositive, primaryColor
        )
    }
}
