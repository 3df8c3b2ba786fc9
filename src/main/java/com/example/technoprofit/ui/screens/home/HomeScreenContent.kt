/*
 * Builds the home screen as a single vertically scrolling LazyColumn of fourteen cards, from the
 * header down to the VIP card. Each card object receives the same appearedItems set plus its own
 * slice of state or callbacks, and its Content is composed only when that row is laid out. State
 * holders are handed over unread, and their .value is read inside each row's item block, so a new
 * value recomposes only the rows that read it.
 */
package com.example.technoprofit.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.technoprofit.data.model.Broker
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.model.YoutubeVideo

/**
 * Collects the screen's inputs: State holders, plain snapshot values (currentLatestSignal,
 * featuredBroker) and navigation callbacks, all fixed for the lifetime of this instance.
 */
class HomeScreenContent(
    private val appearedItems: MutableSet<String>,
    private val homeUiState: State<HomeUiState>,
    private val onAdminPortalRequested: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val onAiChatRequested: () -> Unit,
    private val goldPreviews: State<List<GoldAnalysisPreview>?>,
    private val onGoldAnalysisRequested: (String) -> Unit,
    private val onGoldAnalysesListRequested: () -> Unit,
    private val onPaperTradingRequested: () -> Unit,
    private val latestLongVideo: State<YoutubeVideo?>,
    private val context: Context,
    private val currentLatestSignal: Signal?,
    private val latestShorts: State<List<YoutubeVideo>>,
    private val featuredBroker: Broker?,
    private val onOpenBrokerLink: (String) -> Unit,
    private val onViewAllBrokers: () -> Unit,
    private val onUpgradeVipRequested: () -> Unit
) {
    @Composable
    fun BoxScope.Content() {
        // The 20dp horizontal padding applies to the whole list, so every card shares the same
        // side margins.
        val modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)
        val verticalArrangement = Arrangement.spacedBy(24.dp)
        // Bottom-only content padding adds space after the last card, while the 24dp arrangement
        // spaces the cards from each other.
        val contentPadding = PaddingValues(bottom = 32.dp)
        // Keyed on the State holders themselves so value changes don't rebuild the list content
        val content = remember(appearedItems, homeUiState, onAdminPortalRequested, homeViewModel, onAiChatRequested, goldPreviews, onGoldAnalysisRequested, onGoldAnalysesListRequested, onPaperTradingRequested, latestLongVideo, context, currentLatestSignal, latestShorts, featuredBroker, onOpenBrokerLink, onViewAllBrokers, onUpgradeVipRequested) {
            // This lambda only registers rows; LazyColumn runs it to learn the items, and each
            // item body runs later, when that row is composed.
            val items: LazyListScope.() -> Unit = {
                item {
                    // Reading homeUiState.value here, not when the lambda is built, subscribes
                    // only this row to UI state changes.
                    HomeHeaderItem(appearedItems, onAdminPortalRequested, homeViewModel, onAiChatRequested, homeUiState.value).Content()
                }
                item(key = "morning_brief") {
                    MorningBriefItem(appearedItems).Content()
                }
                item(key = "gold_analysis_daily") {
                    GoldAnalysisDailyItem(
                        appearedItems = appearedItems,
                        onGoldAnalysisRequested = onGoldAnalysisRequested,
                        onGoldAnalysesListRequested = onGoldAnalysesListRequested,
                        goldPreviews = goldPreviews.value
                    ).Content()
                }
                item(key = "paper_trading_quick") {
                    PaperTradingQuickItem(appearedItems, onPaperTradingRequested).Content()
                }
                item(key = "latest_video") {
                    LatestVideoItem(appearedItems, context, latestLongVideo.value, homeUiState.value).Content()
                }
                item(key = "market_sentiment") {
                    MarketSentimentItem(appearedItems, homeUiState.value).Content()
                }
                item(key = "ai_summary") {
                    AiSummaryItem(appearedItems, homeUiState.value).Content()
                }
                item(key = "gold_technical_summary") {
                    GoldTechnicalSummaryItem(appearedItems, homeUiState.value).Content()
                }
                item(key = "infinity_assistant_grid") {
                    // Content is a LazyItemScope extension declared inside the item class, so run
                    // supplies the instance as dispatch receiver while this item block supplies
                    // LazyItemScope.
                    InfinityAssistantGridItem(appearedItems, homeViewModel).run { Content() }
                }
                item {
                    // currentLatestSignal is captured as a plain value, so a new signal reaches
                    // this row only because it is also a remember key that rebuilds the lambda.
                    SignalItem(appearedItems, currentLatestSignal, homeUiState.value).Content()
                }
                item {
                    ShortsItem(appearedItems, context, latestShorts.value, homeUiState.value).Content()
                }
                item {
                    SectionItem(appearedItems).Content()
                }
                item {
                    // featuredBroker is likewise a captured value whose change rebuilds the whole
                    // items lambda through the remember keys.
                    BrokerItem(appearedItems, featuredBroker, onOpenBrokerLink, onViewAllBrokers).Content()
                }
                item {
                    VipItem(appearedItems, onUpgradeVipRequested, homeUiState.value).Content()
                }
            }
            // The lambda itself is the remembered result, so LazyColumn gets the same instance
            // until a key changes.
            items
        }
        // Content is a BoxScope extension, so it can only be called from inside a Box's content.
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            content = content
        )
    }
}
