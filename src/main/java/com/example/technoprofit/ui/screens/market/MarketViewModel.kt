/*
 * Keeps one MarketUiState in a StateFlow and feeds it from coroutines that init starts in
 * viewModelScope: a repository load, a one-second session ticker, Firebase flows for AI market
 * updates, the economic calendar and prices, and a loop that polls a fixed symbol list. Every
 * write goes through update with copy, so concurrent writers each change only their own fields of
 * the latest state. Assets are matched by symbol across the category lists, and favorites is
 * derived from their isFavorite flags. Any change to the calendar or its selections reruns
 * applyCalendarFilters, which rebuilds filteredEvents and the headline from economicEvents.
 */
package com.example.technoprofit.ui.screens.market

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.remote.FirebaseCalendarService
import com.example.technoprofit.data.remote.FirebaseMarketUpdateService
import com.example.technoprofit.data.remote.FirebasePriceService
import com.example.technoprofit.util.MarketSessionManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MarketViewModel : ViewModel() {
    private val repository: MarketRepository = MarketRepository()

    private val marketUpdateService: FirebaseMarketUpdateService = FirebaseMarketUpdateService()
    private val calendarService: FirebaseCalendarService = FirebaseCalendarService()
    private val priceService: FirebasePriceService = FirebasePriceService()
    /**
     * Polled symbol by symbol in startAllPricesTicker, while priceService is collected as a flow;
     * both write into the same asset lists.
     */
    private val livePriceService = com.example.technoprofit.data.remote.MarketPriceService()

    private val _uiState = MutableStateFlow(MarketUiState())
    val uiState: StateFlow<MarketUiState> = _uiState.asStateFlow()

    /**
     * Each call only launches a coroutine and returns, so init does not block; all of them run
     * concurrently and stop when viewModelScope is cancelled.
     */
    init {
        loadMarketData()
        startSessionTicker()

        observeMarketUpdates()
        observeEconomicCalendar()

        // Start observing live price feed
        observeLivePrices()

        // Start the central ticker loop
        startAllPricesTicker()
    }

    /**
     * One pass fetches the eight symbols in sequence with 800 ms between them, so it lasts at
     * least 8 × 800 = 6.4 s plus fetch time, and the next pass starts 15 s later. An exception
     * ends the rest of the pass and skips straight to that wait.
     */
    private fun startAllPricesTicker() {
        viewModelScope.launch {
            while (true) {
                try {
                    // Loop through all symbols and fetch prices one by one,
                    // with a short delay between each symbol
                    val symbolsToFetch = listOf("XAUUSD", "XAGUSD", "WTI", "EURUSD", "GBPUSD", "USDJPY", "BTCUSDT", "ETHUSDT")

                    for (symbol in symbolsToFetch) {
                        val price = livePriceService.getPriceFor(symbol)
                        // A null result leaves the state as it is, so the last known price stays
                        // on screen.
                        if (price != null) {
                            // The local extension changes only price, changePercent and isPositive
                            // on the matching asset, keeping isFavorite and other fields; indices
                            // is not part of this copy.
                            _uiState.update { state ->
                                fun MarketAsset.updateIfMatch() = if (this.symbol == symbol) copy(
                                    price = price.price,
                                    changePercent = price.changePercent,
                                    isPositive = price.isPositive
                                ) else this

                                state.copy(
                                    commodities = state.commodities.map { it.updateIfMatch() },
                                    forex = state.forex.map { it.updateIfMatch() },
                                    crypto = state.crypto.map { it.updateIfMatch() },
                                    favorites = state.favorites.map { it.updateIfMatch() }
                                )
                            }
                        }
                        delay(800) // Non-blocking delay between requests
                    }
                } catch (e: Exception) {
                    Log.e("MARKET_VM", "Ticker Error: ${e.message}")
                }

                // Wait 15 seconds before starting the next full update cycle
                delay(15000)
            }
        }
    }

    private fun observeLivePrices() {
        viewModelScope.launch {
            try {
                // collectLatest drops handling of an older price map when a newer one arrives.
                priceService.pricesFlow.collectLatest { prices ->
                    _uiState.update { state ->
                        state.copy(
                            commodities = updateAssetList(state.commodities, prices),
                            forex = updateAssetList(state.forex, prices),
                            crypto = updateAssetList(state.crypto, prices),
                            indices = updateAssetList(state.indices, prices),
                            favorites = updateAssetList(state.favorites, prices)
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("MARKET_VM", "Failed to observe live prices", e)
            }
        }
    }

    /**
     * For example, old [A(fav), B] with new prices {A, C} gives [A' with fav kept, B]: symbols
     * missing from the map keep the old asset, and extra symbols in the map are never added.
     */
    private fun updateAssetList(oldList: List<MarketAsset>, newPrices: Map<String, MarketAsset>): List<MarketAsset> {
        return oldList.map { oldAsset ->
            newPrices[oldAsset.symbol]?.copy(isFavorite = oldAsset.isFavorite) ?: oldAsset
        }
    }

    private fun observeEconomicCalendar() {
        viewModelScope.launch {
            try {
                calendarService.getCalendarFlow().collectLatest { events ->
                    _uiState.update { it.copy(economicEvents = events) }
                    // Runs after economicEvents is stored, so the filters see the new events.
                    applyCalendarFilters()
                }
            } catch (e: Exception) {
                Log.e("MARKET_VM", "Failed to observe economic calendar", e)
            }
        }
    }

    private fun observeMarketUpdates() {
        viewModelScope.launch {
            try {
                marketUpdateService.getMarketUpdateFlow().collectLatest { update ->
                    val score = update.buySentiment.coerceIn(5, 95)
                    _uiState.update {
                        it.copy(
                            aiSummary = update.summary,
                            aiTrend = update.trend,
                            aiLastUpdate = update.lastUpdate,
                            buySentiment = update.buySentiment,
                            sellSentiment = update.sellSentiment,
                            fearGreedIndex = score
                        )
                    }
                }
            } catch (e: Exception) { /* Silent fallback */ }
        }
    }

    private fun loadMarketData() {
        viewModelScope.launch {
            try {
                // A refresh keeps what is already live: assets (prices, favourite toggles) by
                // symbol and the calendar from Firebase; the repository only fills what is missing.
                val current = _uiState.value
                // The repository list decides which assets exist and in what order; an asset
                // already in state with the same symbol replaces the repository's copy.
                fun List<MarketAsset>.keepLive(old: List<MarketAsset>) = map { asset -> old.find { it.symbol == asset.symbol } ?: asset }
                val commodities = repository.getCommodities().keepLive(current.commodities)
                val forex = repository.getForex().keepLive(current.forex)
                val crypto = repository.getCrypto().keepLive(current.crypto)
                val indices = repository.getIndices().keepLive(current.indices)
                // The repository's events are today's, with a descriptive date; they get today's
                // yyyy-MM-dd date, which the calendar filters read.
                val calendar = current.economicEvents.ifEmpty {
                    repository.getEconomicEvents().map { it.copy(date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())) }
                }

                // Favorites are rebuilt in category order: commodities, forex, crypto, then
                // indices.
                val favorites = commodities.filter { it.isFavorite } +
                        forex.filter { it.isFavorite } +
                        crypto.filter { it.isFavorite } +
                        indices.filter { it.isFavorite }

                val goldPrice = commodities.find { it.symbol == "XAUUSD" }
                // A text such as "+1.25%" becomes 1.25; a missing gold asset or text that will not
                // parse gives 0.0.
                val trendValue = goldPrice?.changePercent
                    ?.replace("+", "")
                    ?.replace("%", "")
                    ?.toDoubleOrNull() ?: 0.0
                // 1.25 gives 50 + 25 = 75; -3.0 gives -10, raised to 10; 3.0 gives 110, cut to 95.
                // toInt truncates, so 0.33 gives 56.6 and then 56. observeMarketUpdates also
                // writes fearGreedIndex, and whichever writes last wins.
                val sentiment = (50 + (trendValue * 20)).toInt().coerceIn(10, 95)

                _uiState.update {
                    it.copy(
                        commodities = commodities,
                        forex = forex,
                        crypto = crypto,
                        indices = indices,
                        favorites = favorites,
                        economicEvents = calendar,
                        fearGreedIndex = sentiment
                    )
                }
                // Needed because this load may be the first to fill economicEvents.
                applyCalendarFilters()
            } catch (e: Exception) { /* Silently fail */ }
        }
    }

    private fun startSessionTicker() {
        viewModelScope.launch {
            while (true) {
                try {
                    // Recomputed every second so the session label changes on time; a failure
                    // keeps the previous session.
                    _uiState.update { it.copy(currentSession = MarketSessionManager.getCurrentSession()) }
                } catch (e: Exception) { /* Ignore */ }
                delay(1000)
            }
        }
    }

    /**
     * Each calendar selection reruns the filters at once; updateSearchQuery does not, since the
     * filters never read searchQuery.
     */
    fun selectTab(tab: MarketTab) { _uiState.update { it.copy(selectedTab = tab) }; applyCalendarFilters() }
    fun selectCalendarDate(day: String) { _uiState.update { it.copy(selectedDate = day) }; applyCalendarFilters() }
    fun selectCalendarPeriod(period: CalendarPeriod) { _uiState.update { it.copy(selectedPeriod = period) }; applyCalendarFilters() }
    fun selectImpactFilter(impact: ImpactLevel?) { _uiState.update { it.copy(selectedImpactFilter = impact) }; applyCalendarFilters() }
    fun updateSearchQuery(query: String) { _uiState.update { it.copy(searchQuery = query) } }

    private fun applyCalendarFilters() {
        val state = _uiState.value
        // Local midnight today; parseEventDate also returns midnight values, so TODAY and TOMORROW
        // can compare exact milliseconds.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val tomorrow = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        val nextWeek = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 7) }

        val filtered = state.economicEvents
            .filter { event ->
                val eventDate = parseEventDate(event.date) ?: return@filter false
                val datePass = when (state.selectedPeriod) {
                    CalendarPeriod.TODAY -> eventDate.timeInMillis == today.timeInMillis
                    CalendarPeriod.TOMORROW -> eventDate.timeInMillis == tomorrow.timeInMillis
                    // A half-open range: today up to and including the sixth day after, but not
                    // the seventh.
                    CalendarPeriod.WEEK -> eventDate.timeInMillis >= today.timeInMillis && eventDate.timeInMillis < nextWeek.timeInMillis
                }
                // A null impact filter lets every impact level through.
                val impactPass = state.selectedImpactFilter == null || event.impact == state.selectedImpactFilter
                datePass && impactPass
            }
            .sortedWith(compareBy<EconomicEvent> { it.date.trim() }.thenBy { it.time.trim() })

        // Compute headline strictly from next upcoming high-impact event
        val nextHighEvent = state.economicEvents
            .filter { it.impact == ImpactLevel.HIGH }
            .mapNotNull { event ->
                parseEventDate(event.date)?.let { eventDate ->
                    if (eventDate.timeInMillis >= today.timeInMillis) event else null
                }
            }
            .minWithOrNull(compareBy({ it.date.trim() }, { it.time.trim() }))

        val headline = if (nextHighEvent != null) {
            // The Arabic title is used when present and not blank; otherwise the default title.
            // With no such event a fixed fallback text is shown.
            val displayTitle = nextHighEvent.titleAr?.takeIf { it.isNotBlank() } ?: nextHighEvent.title
            "$displayTitle • ${nextHighEvent.time}"
        } else {
            "لا يوجد أحداث قريبة"
        }

        _uiState.update {
            it.copy(
                filteredEvents = filtered,
                nextHighImpactNews = headline
            )
        }
    }

    private fun parseEventDate(dateStr: String): Calendar? {
        // Keeps only the first ten characters, so any time part after the date is dropped before
        // parsing.
        val clean = dateStr.trim().take(10)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Non-lenient parsing rejects an impossible month or day instead of rolling it over into
        // the next one.
        format.isLenient = false
        // Any parse failure gives null, which the callers treat as skip this event.
        return try {
            val date = format.parse(clean) ?: return null
            Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
        } catch (e: Throwable) { null }
    }

    fun toggleFavorite(asset: MarketAsset) {
        _uiState.update { state ->
            val newFavoriteStatus = !asset.isFavorite
            // Applied to every list, so an asset with the same symbol in several categories gets
            // the same flag.
            fun MarketAsset.toggle() = if (symbol == asset.symbol) copy(isFavorite = newFavoriteStatus) else this
            val newCommodities = state.commodities.map { it.toggle() }
            val newForex = state.forex.map { it.toggle() }
            val newCrypto = state.crypto.map { it.toggle() }
            val newIndices = state.indices.map { it.toggle() }
            // distinctBy keeps the first copy when a symbol appears in more than one category.
            val newFavorites = (newCommodities + newForex + newCrypto + newIndices).filter { it.isFavorite }.distinctBy { it.symbol }
            state.copy(commodities = newCommodities, forex = newForex, crypto = newCrypto, indices = newIndices, favorites = newFavorites)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            delay(1000)
            // loadMarketData launches its own coroutine and returns at once, so isRefreshing is
            // cleared right after the 1000 ms delay and not after the load finishes.
            loadMarketData()
            _uiState.update { it.copy(isRefreshing = false) }
        }
    }
}
