/*
 * Holds every value the home screen shows as one snapshot of read-only fields; each field has a
 * default, so the screen can draw before any data arrives.
 */
package com.example.technoprofit.ui.screens.home

/**
 * Defaults are neutral: buy and sell sentiment start at 50 each, gold and USD strength at 0.5, the
 * gold price at zero, and two academy lessons are preset.
 */
data class HomeUiState(
    val userName: String = "User",
    val isVip: Boolean = false,
    val isUltimate: Boolean = false,
    val planNameAr: String = "برو ⭐",
    val vipUntil: Long = 0L,
    val aiSummary: String = "جاري جلب آخر التحليلات...",
    val aiTrend: String = "تحليل",
    val buySentiment: Int = 50,
    val sellSentiment: Int = 50,
    val notificationsEnabled: Boolean = true,
    val showAiReportDialog: Boolean = false,

    // Dynamic Signals Data
    val signals: List<Signal> = emptyList(),

    // Gold Data
    val goldPrice: GoldPrice = GoldPrice(
        price = "$0.00",
        change = "0.00%",
        isPositive = true
    ),
    val goldStrength: Float = 0.5f,
    val usdStrength: Float = 0.5f,
    val goldTechnicalSummary: List<GoldTechnicalRow> = emptyList(),

    // video / academy
    val isVideoContentUnavailable: Boolean = false,
    val academyLessons: List<AcademyLesson> = listOf(
        AcademyLesson("Introduction to SMC", "Advanced"),
        AcademyLesson("Risk Management", "Strategy")
    ),

    // Refresh state
    val isRefreshing: Boolean = false
)
