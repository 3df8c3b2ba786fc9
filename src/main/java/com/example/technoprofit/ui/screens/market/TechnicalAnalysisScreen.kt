/*
 * Shows technical analysis for one symbol as a scrolling list fed by TechnicalAnalysisViewModel.
 * The list holds a back-button header, timeframe chips, a spinner and error line while relevant,
 * the overall gauge, group gauges, advanced metrics for the selected timeframe and an assistant
 * item. Loading starts from an effect keyed on the symbol. Timeframe chips exist only once
 * advancedData has arrived, since their labels are that map's keys. SummaryCard, MiniGaugeCard and
 * AdvancedMetricsCard turn model values into TechnicalGauge inputs or text.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.data.model.MarketTechnicalData
import com.example.technoprofit.data.model.TechnicalGroup
import com.example.technoprofit.ui.components.market.TechnicalGauge

/** التحليل الفني لرمز: إطارات زمنية، ملخص، مذبذبات ومتوسطات، ثقة وتذبذب، ومساعد إنفنتي. */
@Composable
fun TechnicalAnalysisScreen(
    symbol: String,
    onBack: () -> Unit,
    viewModel: TechnicalAnalysisViewModel = viewModel()
) {
    // Keeps the State object as well as its value. uiState is this composition's snapshot, while
    // the State itself is handed to the chip content below.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState = uiStateDelegate.value
    // Runs on first composition and again only when symbol changes. It passes the timeframe
    // selected at that moment; later timeframe changes do not restart it.
    LaunchedEffect(symbol) { viewModel.loadTechnicals(symbol, uiState.selectedTimeframe) }
    // Empty when advancedData or its timeframes map is null. Otherwise it holds the keys in the
    // map's iteration order, which sets the chip order.
    val timeframes: List<String> = uiState.advancedData?.timeframes?.keys?.toList().orEmpty()
    val colors = MaterialTheme.colorScheme

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BackButton(onBack)
                SymbolTitle(symbol)
            }
        }
        item {
            val chip = ItemContentLambda(timeframes, colors.primary, colors.surface, viewModel, symbol, uiStateDelegate)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Timeframe labels serve as item keys and are unique because they come from map
                // keys.
                items(
                    timeframes.size,
                    key = ItemKeyLambda({ it }, timeframes),
                    contentType = ItemContentTypeLambda(NullContentTypeLambda, timeframes)
                ) { chip(this, it) }
            }
        }
        // Spinner and error are extra items; the summary and gauge items still render from
        // uiState.data meanwhile.
        if (uiState.isLoading) {
            item { CircularProgressIndicator() }
        }
        uiState.error?.let { error -> item { Text(error, color = Color.Gray, fontSize = 13.sp) } }
        item { SummaryCardItem(uiState.data) }
        item { OscillatorsAndAveragesRow(uiState.data) }
        // The map lookup yields null when the selected timeframe is not a key, so the item gets a
        // nullable entry alongside the full advanced data.
        uiState.advancedData?.let { adv ->
            item { AdvancedMetricsItem(adv.timeframes[uiState.selectedTimeframe], adv) }
        }
        item { InfinityAssistantItem(viewModel) }
    }
}

/**
 * Gauge counts add the oscillator and moving-average groups; for example, 3 + 5 sell signals give
 * 8. The needle value is ratingTotal as a float.
 */
@Composable
fun SummaryCard(data: MarketTechnicalData) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(16.dp)) {
            Text("${stringResource(R.string.summary)}: ${data.overallStatus}", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black)
            TechnicalGauge(
                title = stringResource(R.string.overall_score),
                value = data.ratingTotal.toFloat(),
                sell = data.oscillators.sellCount + data.movingAverages.sellCount,
                neutral = data.oscillators.neutralCount + data.movingAverages.neutralCount,
                buy = data.oscillators.buyCount + data.movingAverages.buyCount
            )
        }
    }
}

/**
 * Compact gauge for one indicator group, with its rating text beside the icon. The caller supplies
 * the modifier, for example a row weight.
 */
@Composable
fun MiniGaugeCard(title: String, group: TechnicalGroup, icon: ImageVector, modifier: Modifier) {
    Surface(modifier, shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(group.rating, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            TechnicalGauge(title, group.score.toFloat(), group.sellCount, group.neutralCount, group.buyCount, expanded = false)
        }
    }
}

@Composable
fun AdvancedMetricsCard(confidence: Double, volatility: String) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // toInt truncates toward zero, so a confidence of 87.9 shows as 87%.
            Text("Confidence ${confidence.toInt()}%", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            VolatilityText(volatility)
        }
    }
}
