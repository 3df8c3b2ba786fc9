package com.example.technoprofit.data.model

/**
 * Reordering constants changes their ordinals, while names stay stable for valueOf lookups.
 */
enum class EntryStrategy {
    SIGNAL_ENTRY,   // دخول حسب نقاط الإشارة بالضبط
    MARKET_PRICE    // دخول حسب السعر الحالي
}
