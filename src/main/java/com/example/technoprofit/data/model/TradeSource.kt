package com.example.technoprofit.data.model

/** مصدر الصفقة: يدوية أو من إشارة */
enum class TradeSource {
    /**
     * Exactly two origins; a when expression over this enum needs both.
     */
    MANUAL,    // يدوية
    SIGNAL     // من إشارة
}
