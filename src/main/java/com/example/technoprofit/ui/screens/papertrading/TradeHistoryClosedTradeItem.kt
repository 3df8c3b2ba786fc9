/*
 * Renders one lazy-list row by passing the item at that index to the closed-trade card.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.technoprofit.data.model.PaperTrade

public class TradeHistoryClosedTradeItem(
    private val items: List<Any?>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int
    ) {
        // Every item must be a PaperTrade, and anything else makes the cast throw.
        ClosedTradeCardItem(trade = items[index] as PaperTrade)
    }
}
