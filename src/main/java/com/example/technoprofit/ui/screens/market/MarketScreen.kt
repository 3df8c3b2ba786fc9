/*
 * Renders the market tab as one pull-to-refresh scrolling list driven by MarketViewModel's
 * uiState: three top info cards, the sentiment card, asset tab chips with a search box, the asset
 * rows, a broker banner and the economic calendar with its filters. Each recomposition starts from
 * the latest state snapshot. The selected tab's list and the search query are filtered here before
 * display. Taps go to view-model calls or to the navigation callbacks, and the news-alert switch
 * writes NewsAlerts directly. InfoCard and FearGreedCard are public fixed-width cards for
 * horizontal strips.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.data.repository.BrokerRepository
import com.example.technoprofit.service.NewsAlerts
import com.example.technoprofit.ui.ai.NewsImpactButton
import com.example.technoprofit.ui.components.brokers.BrokerBannerCard
import com.example.technoprofit.ui.screens.calendar.CalendarItemsContent
import com.example.technoprofit.ui.screens.calendar.CalendarItemsContentType
import com.example.technoprofit.ui.screens.calendar.CalendarItemsKey
import com.example.technoprofit.ui.screens.calendar.CalendarItemsNullContentType
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.SuccessGreen
import java.util.Calendar

/** شاشة السوق: بطاقات علوية، ملخص الذكاء، تبويبات الأصول بالأسعار الحية، والتقويم الاقتصادي. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketScreen(
    onNavigateToTechnicals: (String) -> Unit,
    onOpenLink: (String) -> Unit,
    onNavigateToBrokerSearch: () -> Unit,
    viewModel: MarketViewModel = viewModel()
) {
    // collectAsState recomposes the screen on each state the view model emits; every value below
    // is derived from this snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // remember with no key runs the repository lookup once while the screen stays in composition,
    // so the banner keeps the same broker across state updates and refreshes.
    val featuredBroker = remember { BrokerRepository().getFeaturedBroker() }
    // Picks the list for the selected tab. The when is used as an expression with no else, so
    // adding a MarketTab entry fails to compile until it gets a list here.
    val assets = when (uiState.selectedTab) {
        MarketTab.FAVORITES -> uiState.favorites
        MarketTab.COMMODITIES -> uiState.commodities
        MarketTab.FOREX -> uiState.forex
        MarketTab.CRYPTO -> uiState.crypto
        MarketTab.INDICES -> uiState.indices
    }.filter {
        // A blank query keeps every asset. Otherwise an asset stays if its symbol or name contains
        // the query, ignoring case; for example "usd" keeps "EURUSD".
        uiState.searchQuery.isBlank() || it.symbol.contains(uiState.searchQuery, true) || it.name.contains(uiState.searchQuery, true)
    }
    // The view model joins the next event as "title • time".
    val nextTitle = uiState.nextHighImpactNews.substringBefore(" • ")
    // With no separator, substringBefore returns the whole string and this falls back to "". So
    // "CPI" gives title "CPI" and an empty time, while "CPI • 15:30" gives "CPI" and "15:30".
    val nextTime = uiState.nextHighImpactNews.substringAfter(" • ", "")

    // The pull gesture calls refresh, and the indicator follows isRefreshing from state, so it
    // stays visible until the view model emits false.
    PullToRefreshBox(
        isRefreshing = uiState.isRefreshing,
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Each top card object is built from state, and its Content() runs with that object as
            // receiver inside its own lazy item.
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    item { with(TopInfoCardsSessionItem(uiState)) { Content() } }
                    item { with(TopInfoCardsNextEventItem(nextTitle, nextTime)) { Content() } }
                    item { with(TopInfoCardsFearGreedItem(uiState)) { Content() } }
                }
            }
            item { AiSummaryCard(uiState) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per MarketTab in declaration order. A chip is marked selected when
                    // its tab equals selectedTab, and a click only asks the view model to switch.
                    items(MarketTab.entries) { tab ->
                        FilterChip(
                            selected = uiState.selectedTab == tab,
                            onClick = { viewModel.selectTab(tab) },
                            label = { Text(stringResource(tab.labelRes())) }
                        )
                    }
                }
            }
            item {
                // Each keystroke goes to updateSearchQuery. The field displays
                // uiState.searchQuery, so typed text appears once the view model emits it back.
                OutlinedTextField(
                    value = uiState.searchQuery,
                    onValueChange = { viewModel.updateSearchQuery(it) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    leadingIcon = { Icon(Icons.Default.Search, null, tint = Color.Gray) },
                    shape = RoundedCornerShape(12.dp)
                )
            }
            // The prefix keeps asset keys apart from the event_ keys in the same LazyColumn. Lazy
            // lists reject duplicate keys, so symbols must be unique within the selected tab's
            // filtered list.
            items(assets, key = { "asset_${it.symbol}" }) { asset ->
                AssetRow(asset, onClick = { onNavigateToTechnicals(asset.symbol) }, onToggleFavorite = { viewModel.toggleFavorite(asset) })
            }
            item {
                // Uses the remembered broker, so the link handed to onOpenLink is that broker's
                // affiliateLink.
                BrokerBannerCard(
                    broker = featuredBroker,
                    onOpenLink = { onOpenLink(featuredBroker.affiliateLink) },
                    onViewAll = onNavigateToBrokerSearch
                )
            }
            item { CalendarHeader(uiState, viewModel) }
            // When filtering leaves no events, a single gray placeholder item stands in for the
            // list.
            if (uiState.filteredEvents.isEmpty()) {
                item { Text(stringResource(R.string.no_calendar_events), color = Color.Gray, fontSize = 13.sp) }
            } else {
                // Event ids must be unique within filteredEvents for the same duplicate-key reason
                // as the asset rows.
                items(uiState.filteredEvents, key = { "event_${it.id}" }) { EventRow(it) }
            }
        }
    }
}

/**
 * Maps each tab to its chip label resource. It is exhaustive, so a new MarketTab entry needs a
 * branch here too.
 */
private fun MarketTab.labelRes(): Int = when (this) {
    MarketTab.FAVORITES -> R.string.tab_favorites
    MarketTab.COMMODITIES -> R.string.tab_commodities
    MarketTab.FOREX -> R.string.tab_forex
    MarketTab.CRYPTO -> R.string.tab_crypto
    MarketTab.INDICES -> R.string.tab_indices
}

/**
 * Shows the trend with its last update, the summary text and a buy/sell bar. The green fill is
 * buySentiment out of 100 and the red track is the rest; for example, 65 fills 0.65 of the width.
 * The buy and sell percentages are printed exactly as held in state.
 */
@Composable
private fun AiSummaryCard(uiState: MarketUiState) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.market_sentiment), color = GoldPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text("${uiState.aiTrend} · ${uiState.aiLastUpdate}", color = Color.Gray, fontSize = 11.sp)
            }
            Text(uiState.aiSummary, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
            LinearProgressIndicator(
                progress = { uiState.buySentiment / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = SuccessGreen,
                trackColor = DangerRed
            )
            Row {
                Text("${stringResource(R.string.buy_percent)} ${uiState.buySentiment}%", color = SuccessGreen, fontSize = 11.sp, modifier = Modifier.weight(1f))
                Text("${stringResource(R.string.sell_percent)} ${uiState.sellSentiment}%", color = DangerRed, fontSize = 11.sp)
            }
        }
    }
}

/**
 * One tappable asset line. The whole surface opens details, while the leading star button toggles
 * the favorite and shows a filled star when isFavorite is true. Price and change are preformatted
 * strings; the change is green when isPositive and red otherwise.
 */
@Composable
private fun AssetRow(asset: MarketAsset, onClick: () -> Unit, onToggleFavorite: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onToggleFavorite) {
                Icon(if (asset.isFavorite) Icons.Default.Star else Icons.Default.StarBorder, contentDescription = null, tint = GoldPrimary)
            }
            Column(Modifier.weight(1f)) {
                Text(asset.symbol, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                Text(asset.name, color = Color.Gray, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(asset.price, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                Text(asset.changePercent, color = if (asset.isPositive) SuccessGreen else DangerRed, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Calendar heading block: title and subtitle, the news-alert switch, a strip of this week's day
 * numbers, then period and impact filter chips. Chip selection mirrors uiState, and clicks go to
 * the view model.
 */
@Composable
private fun CalendarHeader(uiState: MarketUiState, viewModel: MarketViewModel) {
    // Day strip of the current week (Sunday first), as day-of-month labels.
    val days = remember {
        // DAY_OF_WEEK is 1 for Sunday, so stepping back (day − 1) days lands on Sunday. For
        // example, Wednesday (4) moves back 3 days.
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -(get(Calendar.DAY_OF_WEEK) - 1)) }
        // Reads the day of month and then advances one day, seven times. Labels can wrap across a
        // month end, for example 29, 30, 31, 1, 2, 3, 4. The list is computed once while this
        // header stays composed.
        List(7) { cal.get(Calendar.DAY_OF_MONTH).toString().also { cal.add(Calendar.DAY_OF_YEAR, 1) } }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.economic_calendar), color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Black)
        Text(stringResource(R.string.economic_calendar_subtitle), color = Color.Gray, fontSize = 11.sp)
        // the switch that a news alert's "إيقاف" action points to
        val context = LocalContext.current
        // Seeded from NewsAlerts once when first composed. On toggle, the new value is written to
        // NewsAlerts before this local copy changes and the switch redraws.
        var newsAlerts by remember { mutableStateOf(NewsAlerts.isEnabled(context)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("تنبيهات الأخبار", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Switch(checked = newsAlerts, onCheckedChange = { NewsAlerts.setEnabled(context, it); newsAlerts = it })
        }
        // Both helpers are built from the same days list the strip iterates, so an index means the
        // same label in the key and content lambdas.
        val dayKey = CalendarItemsKey({ it as String }, days)
        val dayContent = CalendarItemsContent(days)
        LazyRow {
            // The seven labels are distinct, since seven consecutive days never repeat a day of
            // month. The key lambda's result is non-null asserted.
            items(days.size, key = { dayKey(it)!! }, contentType = CalendarItemsContentType(CalendarItemsNullContentType, days)) {
                dayContent.invoke(this, it)
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each CalendarPeriod is paired with its label; a chip is selected when it equals
            // selectedPeriod.
            items(listOf(CalendarPeriod.TODAY to R.string.today, CalendarPeriod.TOMORROW to R.string.tomorrow, CalendarPeriod.WEEK to R.string.this_week)) { (period, label) ->
                FilterChip(selected = uiState.selectedPeriod == period, onClick = { viewModel.selectCalendarPeriod(period) }, label = { Text(stringResource(label)) })
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The null entry means no impact filter. The All chip is therefore selected whenever
            // selectedImpactFilter is null, and clicking it passes null to the view model.
            items(listOf(null to R.string.all, ImpactLevel.HIGH to R.string.high_impact, ImpactLevel.MEDIUM to R.string.med_impact, ImpactLevel.LOW to R.string.low_impact)) { (impact, label) ->
                FilterChip(selected = uiState.selectedImpactFilter == impact, onClick = { viewModel.selectImpactFilter(impact) }, label = { Text(stringResource(label)) })
            }
        }
    }
}

/**
 * Card for one economic event. The border tint follows impact at 40% alpha: red for high, gold for
 * medium, gray for low. The when expression has no else, so any new ImpactLevel needs a branch.
 */
@Composable
private fun EventRow(event: EconomicEvent) {
    val impactColor = when (event.impact) {
        ImpactLevel.HIGH -> DangerRed
        ImpactLevel.MEDIUM -> GoldPrimary
        ImpactLevel.LOW -> Color.Gray
    }
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, impactColor.copy(alpha = 0.4f))) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // take(10) keeps at most the first ten characters of date; a shorter string passes
            // through whole.
            Text("${event.date.take(10)} ${event.time} · ${event.currency}", color = Color.Gray, fontSize = 11.sp)
            // Uses titleAr unless it is null or blank, then falls back to title.
            Text(event.titleAr?.takeIf { it.isNotBlank() } ?: event.title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
            // A null actual prints a dash; forecast and previous are printed as they are.
            Text("${stringResource(R.string.actual)}: ${event.actual ?: "—"} · ${stringResource(R.string.forecast)}: ${event.forecast} · ${stringResource(R.string.previous)}: ${event.previous}",
                color = Color.Gray, fontSize = 11.sp)
            NewsImpactButton(event)
        }
    }
}

/**
 * Fixed 200 dp card for the top strip. The icon and title use the accent color, the subtitle is
 * capped at two lines, and the time is gray. The border is the accent at 40% alpha.
 */
@Composable
fun InfoCard(title: String, subtitle: String, time: String, icon: ImageVector, color: Color) {
    Surface(Modifier.width(200.dp), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, color.copy(alpha = 0.4f))) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = color, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(title, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Text(subtitle, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, maxLines = 2)
            Text(time, color = Color.Gray, fontSize = 11.sp)
        }
    }
}

@Composable
fun FearGreedCard(value: Int) {
    // Bands are: below 20 extreme fear, 20–44 fear, 45–55 neutral, 56–80 greed, above 80 extreme
    // greed. For example, 55 reads neutral and 56 reads greed. Checks run top down, so each branch
    // only tests its upper edge.
    val (label, color) = when {
        value < 20 -> R.string.extreme_fear to DangerRed
        value < 45 -> R.string.fear to DangerRed.copy(alpha = 0.7f)
        value <= 55 -> R.string.neutral to Color.Gray
        value <= 80 -> R.string.greed to SuccessGreen.copy(alpha = 0.7f)
        else -> R.string.extreme_greed to SuccessGreen
    }
    Surface(Modifier.width(200.dp), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, color.copy(alpha = 0.4f))) {
        Column(Modifier.padding(12.dp)) {
            Text(stringResource(R.string.fear_greed_title), color = Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // The number is printed raw; values below 0 or above 100 still land in the end bands.
            Text("$value", color = color, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Text(stringResource(label), color = color, fontSize = 12.sp)
        }
    }
}
