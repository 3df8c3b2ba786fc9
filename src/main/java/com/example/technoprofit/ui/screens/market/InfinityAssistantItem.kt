/*
 * Shows the assistant card as a lazy-list item, driven by the view model's infinityAssistantData
 * state.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.example.technoprofit.ui.components.signals.InfinityAssistantCard

@Composable
internal fun LazyItemScope.InfinityAssistantItem(viewModel: TechnicalAnalysisViewModel) {
        // collectAsState subscribes while this item is composed, so each newly emitted value
        // recomposes the card.
        val infinityState by viewModel.infinityAssistantData.collectAsState()
        InfinityAssistantCard(infinityState)
    }
