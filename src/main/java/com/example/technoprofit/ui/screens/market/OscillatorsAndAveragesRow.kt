/*
 * Lays out the oscillator and moving-average gauges side by side as one lazy-list item, feeding
 * both cards from the same MarketTechnicalData.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Waves
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.technoprofit.data.model.MarketTechnicalData

@Composable
internal fun LazyItemScope.OscillatorsAndAveragesRow(data: MarketTechnicalData) {
    // Top alignment makes cards of different heights line up at their upper edge, and spacedBy
    // puts 12 dp between them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) on both cards splits the width left after the gap equally, so a 360 dp row
        // gives each card (360 - 12) / 2 = 174 dp.
        MiniGaugeCard(
            "Oscillators",
            data.oscillators,
            Icons.Default.Waves,
            Modifier.weight(1f)
        )
        MiniGaugeCard(
            "Moving Averages",
            data.movingAverages,
            Icons.Default.Timeline,
            Modifier.weight(1f)
        )
    }
}
