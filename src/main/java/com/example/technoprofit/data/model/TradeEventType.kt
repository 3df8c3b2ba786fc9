package com.example.technoprofit.data.model

/** نوع الحدث في سجل صفقة معينة */
enum class TradeEventType {
    /**
     * Renaming or reordering constants changes their names and ordinals; append new events last.
     */
    OPENED,          // افتح الصفقة
    TP1_HIT,         // تحقق TP1
    TP2_HIT,
    TP3_HIT,
    SL_HIT,          // تحقق وقف الخسارة
    PARTIAL_CLOSE,   // إغلاق جزئي
    BREAK_EVEN,      // نقل SL لسعر الدخول
    SL_MODIFIED,     // تعديل SL
    TP_MODIFIED,     // تعديل TP
    TRAILING_STOP,   // تفعيل تريلنغ ستوب
    CANCELLED,       // إلغاء
    CLOSED           // إغلاق
}
