package com.example.technoprofit.data.model

/** حالة الصفقة الحالية */
enum class TradeStatus {
    OPEN,            // مفتوحة
    PARTIALLY_CLOSED, // مغلقة جزئياً
    /**
     * Three CLOSED_* values record how the trade ended; cancellation is separate.
     */
    CLOSED_MANUAL,   // مغلقة يدوياً
    CLOSED_TP,       // مغلقة بـ TP
    CLOSED_SL,       // مغلقة بـ SL
    CANCELLED        // ملغاة
}
