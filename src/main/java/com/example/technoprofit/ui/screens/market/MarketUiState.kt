/*
 * Immutable snapshot of the market screen's state. It holds asset lists per tab, economic calendar
 * events with impact, date and period filters, AI analysis text and buy/sell sentiment, plus
 * refresh, session and search fields. Since every property is a val, changes mean building a new
 * instance.
 */
package com.example.technoprofit.ui.screens.market

import com.example.technoprofit.util.MarketSessionManager
import com.example.technoprofit.util.SessionInfo

/**
 * The currentSession default calls MarketSessionManager.getCurrentSession() each time an instance
 * is built without that argument, but copy() keeps the existing session unless one is passed.
 */
data class MarketUiState(
    val selectedTab: MarketTab = MarketTab.COMMODITIES,
    
    // Assets
    val commodities: List<MarketAsset> = emptyList(),
    val forex: List<MarketAsset> = emptyList(),
    val crypto: List<MarketAsset> = emptyList(),
    val indices: List<MarketAsset> = emptyList(),
    val favorites: List<MarketAsset> = emptyList(),
    
    // Calendar
    val economicEvents: List<EconomicEvent> = emptyList(),
    val filteredEvents: List<EconomicEvent> = emptyList(),
    val selectedImpactFilter: ImpactLevel? = null,
    val selectedDate: String = "",
    val selectedPeriod: CalendarPeriod = CalendarPeriod.WEEK,
    
    // AI Analysis
    val aiSummary: String = "جاري جلب التحليلات...",
    val aiTrend: String = "تحليل",
    val aiLastUpdate: String = "الآن",
    val buySentiment: Int = 50,
    val sellSentiment: Int = 50,
    
    // General
    val isRefreshing: Boolean = false,
    val currentSession: SessionInfo = MarketSessionManager.getCurrentSession(),

    // Expanded Market Data
    val fearGreedIndex: Int = 50,
    val nextHighImpactNews: String = "No data",
    val searchQuery: String = ""
)
