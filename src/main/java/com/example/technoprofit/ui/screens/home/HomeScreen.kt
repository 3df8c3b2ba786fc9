/*
 * Builds the home screen by collecting state flows from the home and gold analysis view models and
 * handing them, with every navigation callback, to HomeContent inside a pull-to-refresh container.
 * Live updates in the home model are started and stopped by lifecycle events, and stopped again
 * when the screen leaves composition. A dialog is shown over the content whenever the UI state
 * asks for the AI gold report. A helper opens a URL through a view intent, and a bordered card
 * forwards taps to the paper trading callback.
 */
package com.example.technoprofit.ui.screens.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.data.repository.BrokerRepository
import com.example.technoprofit.ui.components.home.AiDailyGoldReportDialog
import com.example.technoprofit.ui.motion.pressScale
import com.example.technoprofit.ui.screens.goldanalysis.GoldAnalysisViewModel
import com.example.technoprofit.ui.theme.GoldPrimary

@Composable
fun HomeScreen(
    viewModel: HomeViewModel = viewModel(),
    onNavigateToBrokers: () -> Unit = {},
    onNavigateToResource: (String) -> Unit = {},
    onNavigateToAdmin: () -> Unit = {},
    onNavigateToChat: () -> Unit = {},
    onNavigateToPaperTrading: () -> Unit = {},
    onNavigateToSubscriptionPlans: () -> Unit = {},
    onNavigateToGoldAnalysisDetail: (String) -> Unit = {},
    onNavigateToGoldAnalyses: () -> Unit = {},
    goldAnalysisViewModel: GoldAnalysisViewModel = viewModel()
) {
    val previews = goldAnalysisViewModel.previews.collectAsState()
    // A plain remembered set rather than a state set, so adding keys does not trigger
    // recomposition; it lasts as long as this composable stays in composition.
    val appearedItems = remember { mutableSetOf<String>() }
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val latestLongVideo = viewModel.latestLongVideo.collectAsState()
    val latestShorts = viewModel.latestShorts.collectAsState()
    val latestSignal by viewModel.latestSignal.collectAsState()
    // Remembered with no keys, so the repository is created and queried once per entry into
    // composition, not on every recomposition.
    val featuredBroker = remember { BrokerRepository().getFeaturedBroker() }
    val pullToRefreshState = rememberPullToRefreshState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val backgroundColor = MaterialTheme.colorScheme.background

    // Starts and stops live updates together with the screen's lifecycle
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> viewModel.startObserving()
                Lifecycle.Event.ON_STOP -> viewModel.stopObserving()
                else -> Unit
            }
        }

        // A newly added observer is brought up to the owner's current state, so if the screen is
        // already started, ON_START arrives at once and startObserving runs.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Leaving composition does not emit ON_STOP, so updates are stopped here explicitly.
            viewModel.stopObserving()
        }
    }

    // Both buttons clear the flag through dismissAiReportDialog; Continue then also opens the
    // AI chat, so the dialog closes before navigation.
    if (uiState.showAiReportDialog) {
        AiDailyGoldReportDialog(
            price = uiState.goldPrice.price,
            change = uiState.goldPrice.change,
            isPositive = uiState.goldPrice.isPositive,
            buySentiment = uiState.buySentiment,
            sellSentiment = uiState.sellSentiment,
            aiTrend = uiState.aiTrend,
            aiSummary = uiState.aiSummary,
            goldTechnicalSummary = uiState.goldTechnicalSummary,
            onDismiss = viewModel::dismissAiReportDialog,
            onContinue = {
                viewModel.dismissAiReportDialog()
                onNavigateToChat()
            }
        )
    }

    PullToRefreshBox(
        isRefreshing = uiState.isRefreshing,
        onRefresh = { viewModel.refreshContent(true) },
        modifier = Modifier.background(backgroundColor),
        state = pullToRefreshState
    ) {
        with(
            HomeScreenContent(
                appearedItems = appearedItems,
                homeUiState = uiStateState,
                onAdminPortalRequested = onNavigateToAdmin,
                homeViewModel = viewModel,
                onAiChatRequested = onNavigateToChat,
                goldPreviews = previews,
                onGoldAnalysisRequested = onNavigateToGoldAnalysisDetail,
                onGoldAnalysesListRequested = onNavigateToGoldAnalyses,
                onPaperTradingRequested = onNavigateToPaperTrading,
                latestLongVideo = latestLongVideo,
                context = context,
                currentLatestSignal = latestSignal,
                latestShorts = latestShorts,
                featuredBroker = featuredBroker,
                onOpenBrokerLink = onNavigateToResource,
                onViewAllBrokers = onNavigateToBrokers,
                onUpgradeVipRequested = onNavigateToSubscriptionPlans
            )
        ) { Content() }
    }
}

internal fun openYouTubeVideo(
    context: Context,
    url: String
) {
    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(url)
    )

    // The system chooses the activity that handles the parsed URL.
    context.startActivity(intent)
}

/**
 * pressScale is applied before clickable, so the scale effect wraps the whole tappable full-width
 * card.
 */
@Composable
fun PaperTradingQuickCard(onPaperTradingClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .pressScale()
            .clickable { onPaperTradingClick() },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        ),
        border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.4f))
    ) {
        PaperTradingQuickCardContent()
    }
}
