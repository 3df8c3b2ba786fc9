package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.screens.signals.SignalAssetFilter
import com.example.technoprofit.ui.screens.signals.SignalsUiState
import com.example.technoprofit.ui.screens.signals.StatsPeriod
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.SuccessGreen

/** لوحة الإحصائيات: الفترة (يومي/أسبوعي/شهري)، فلتر الأصل، وأرقام الفترة المختارة. */
@Composable
fun AdvancedAnalyticsDashboard(
    uiState: SignalsUiState,
    onPeriodSelect: (StatsPeriod) -> Unit,
    onAssetFilterSelect: (SignalAssetFilter) -> Unit,
    onHistoricalPerformanceRequested: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val stats = when (uiState.selectedPeriod) {
        StatsPeriod.DAILY -> uiState.dailyStats
        StatsPeriod.WEEKLY -> uiState.weeklyStats
        StatsPeriod.MONTHLY -> uiState.monthlyStats
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(StatsPeriod.DAILY to R.string.daily, StatsPeriod.WEEKLY to R.string.weekly, StatsPeriod.MONTHLY to R.string.monthly)
                .forEach { (period, label) ->
                    FilterChip(
                        selected = uiState.selectedPeriod == period,
                        onClick = { onPeriodSelect(period) },
                        label = { Text(stringResource(label)) }
                    )
                }
        }
        val filters: Array<Any?> = SignalAssetFilter.entries.toTypedArray()
        val chip = FilterChipItemContent(filters, uiState, onAssetFilterSelect, colors.primary, colors)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                filters.size,
                key = ItemKeyLambda({ (it as SignalAssetFilter).name }, filters),
                contentType = ItemContentTypeLambda(DefaultContentType, filters)
            ) { chip(this, it) }
        }
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = colors.surface) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.summary_results), color = colors.onSurface, fontWeight = FontWeight.Black)
                StatRow(stringResource(R.string.total_trades), "${stats.totalSignals}")
                StatRow(stringResource(R.string.win_rate), "${stats.successRate.toInt()}%")
                StatRow(stringResource(R.string.winning_trades), "${stats.winCount}", SuccessGreen)
                StatRow(stringResource(R.string.losing_trades), "${stats.lossCount}", DangerRed)
                StatRow(stringResource(R.string.total_pips), "${stats.netResultPips}")
                StatRow(stringResource(R.string.total_profits), "${stats.totalProfitPips}", SuccessGreen)
                StatRow(stringResource(R.string.total_losses), "${stats.totalLossPips}", DangerRed)
                StatRow(stringResource(R.string.tp10_trades), "${stats.tp10Count}")
                StatRow(stringResource(R.string.best_trade), "${stats.bestTrade}")
                StatRow(stringResource(R.string.worst_trade), "${stats.worstTrade}")
                StatRow(stringResource(R.string.highest_target), stats.highestTarget)
                StatRow(stringResource(R.string.avg_profit), String.format(java.util.Locale.US, "%.1f", stats.avgProfit))
            }
        }
        OutlinedButton(onClick = onHistoricalPerformanceRequested, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.historical_performance))
        }
    }
}

@Composable
private fun StatRow(label: String, value: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Color.Gray, fontSize = 12.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
