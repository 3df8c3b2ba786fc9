/*
 * Renders the Infinity assistant card inside the home list with a staggered entrance, collecting
 * the view model's assistant data and forwarding symbol picks back to it.
 */
package com.example.technoprofit.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.ui.components.signals.InfinityAssistantGridCard
import com.example.technoprofit.ui.motion.staggeredAppear

class InfinityAssistantGridItem(
    private val appearedItems: MutableSet<String>,
    private val homeViewModel: HomeViewModel
) {
    @Composable
    fun LazyItemScope.Content() {
        Box(
            modifier = Modifier.staggeredAppear("infinity_assistant_grid", 7, appearedItems),
            contentAlignment = Alignment.TopStart,
        ) {
            // Collecting here means a new emission recomposes only this card, not the rest of the
            // list.
            val data by homeViewModel.infinityAssistantData.collectAsState()
            // Remembered per view model so the card keeps the same callback instance across
            // recompositions.
            val onSelect = remember(homeViewModel) { { symbol: String -> homeViewModel.selectInfinitySymbol(symbol) } }
            InfinityAssistantGridCard(data = data, onSelect = onSelect)
        }
    }
}
