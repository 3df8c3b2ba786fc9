/*
 * Builds the signals screen. It collects three state flows from the view model and keeps the
 * chosen tab in local state. It then lays everything out as one scrolling list: the analytics
 * dashboard, a featured broker banner, the tab strip, signal cards for the active tab, and a risk
 * disclaimer. Period and asset-filter choices go to the view model, while broker and history
 * actions go to the caller's lambdas, which do nothing by default.
 */
package com.example.technoprofit.ui.screens.signals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.technoprofit.R
import com.example.technoprofit.data.repository.BrokerRepository
import com.example.technoprofit.ui.components.brokers.BrokerBannerCard
import com.example.technoprofit.ui.components.signals.AdvancedAnalyticsDashboard
import com.example.technoprofit.ui.components.signals.SignalCard
import com.example.technoprofit.ui.components.signals.SignalsTabs

// =========================================================================================
// UI部分
// =========================================================================================

@Composable
fun SignalsScreen(
    model: SignalsViewModel = viewModel(),
    onViewAllBrokers: () -> Unit = {},
    onOpenBrokerLink: (String) -> Unit = {},
    onHistoricalPerformanceRequested: () -> Unit = {}
) {
    // Each collectAsState recomposes the screen whenever its flow emits, so the dashboard and
    // cards always show the latest values.
    val uiState by model.uiState.collectAsState()
    val freeSignals by model.freeSignals.collectAsState()
    val vipSignals by model.vipSignals.collectAsState()
    var selectedTab by remember { mutableIntStateOf(0) }

    // Index 0 shows the free list, and any other index shows the VIP list, so index 1 picks
    // vipSignals.
    val currentSignals = if (selectedTab == 0) freeSignals else vipSignals
    // Because remember has no keys, the repository is built and queried only once while the screen
    // stays in composition. The banner and its link lambda both reuse that same broker on every
    // recomposition.
    val featuredBroker = remember { BrokerRepository().getFeaturedBroker() }

    Scaffold(
        topBar = { TechNoProfitHeader() },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // アドバンスド・ダッシュボード
            item {
                // The screen holds no period or filter state of its own; the dashboard's selection
                // callbacks only forward the chosen value to the view model.
                AdvancedAnalyticsDashboard(
                    uiState = uiState,
                    onPeriodSelect = { model.selectPeriod(it) },
                    onAssetFilterSelect = { model.selectAssetFilter(it) },
                    onHistoricalPerformanceRequested = onHistoricalPerformanceRequested
                )
            }

            // 注目ブローカーのバナー
            item {
                // The affiliate link is not opened here; it is handed to onOpenBrokerLink for the
                // caller to handle.
                BrokerBannerCard(
                    broker = featuredBroker,
                    onOpenLink = { onOpenBrokerLink(featuredBroker.affiliateLink) },
                    onViewAll = onViewAllBrokers
                )
            }

            // Tapping a tab writes selectedTab, and on the next recomposition currentSignals
            // switches lists for the items below.
            item { SignalsTabs(selectedTab = selectedTab, onTabSelected = { selectedTab = it }) }

            // Each signal in the current list gets one card. An empty list shows no cards, but the
            // tabs and disclaimer still appear. Every card gets the user's VIP flag, whichever tab
            // is selected.
            items(currentSignals) { signal ->
                SignalCard(
                    signal = signal,
                    isUserVip = uiState.isUserVip
                )
            }

            // As the final item, the disclaimer scrolls into view only after every signal card.
            item { RiskDisclaimer() }
        }
    }
}

@Composable
fun RiskDisclaimer() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // fillMaxWidth lets TextAlign.Center center the title across the whole column instead of
        // inside its own wrapped width.
        Text(
            text = stringResource(R.string.risk_disclaimer_title),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // Leaves an 8dp gap between the bold title and the smaller gray body text.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = stringResource(R.string.risk_disclaimer_text),
            modifier = Modifier.fillMaxWidth(),
            color = Color.Gray,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}
