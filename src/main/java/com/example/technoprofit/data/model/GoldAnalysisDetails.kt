package com.example.technoprofit.data.model

/**
 * بيانات التحليل الكاملة
 */
data class GoldAnalysisDetails(
    val imageUrl:         String = "",   // رابط صورة الشارت
    val supports:         String = "",   // دعوم مفصولة بفاصلة أو سطر
    val resistances:      String = "",   // مقاومات
    val mainScenario:     String = "",   // السيناريو الأساسي (ثيسيس)
    val altScenario:      String = "",   // السيناريو البديل (أنتيثيسيس)
    val invalidation:     String = "",   // إبطال التحليل
    val newsNote:         String = "",   // ملاحظة أخبار اليوم
)
