package com.example.technoprofit.ui.screens.signals

/** إحصائية أسبوع تاريخي */
data class HistoricalWeekStats(
    val weekNumberInMonth: Int,    // رقم الأسبوع في الشهر (1, 2, 3, 4...)
    val monthNameAr: String,       // اسم الشهر
    val year: Int,
    val startDateStr: String,      // نطاق الأسبوع
    val endDateStr: String,
    val totalTrades: Int,          // مجموع الصفقات
    val wins: Int,                 // الناجحة
    val losses: Int,               // الخاسرة
    val netPips: Int,              // صافي النقاط
    val winRate: Float,            // نسبة الدقة
    val qualityTag: String,        // تقييم الأداء
    val weekStartMs: Long
)
