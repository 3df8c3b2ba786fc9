/*
 * Holds one market analysis result as text fields plus two integer scores, and gives every field a
 * default so a partial result can still be built.
 */
package com.example.technoprofit.ui.screens.ai

/**
 * Defaults are Arabic placeholder text, "--" for most detail fields, and 50 for trendStrength and
 * tradeQuality; being a data class gives value equality and copy().
 */
data class AiAnalysisResult(
    val summary: String = "لا يوجد ملخص",
    val trend: String = "جانبي",
    val trendStrength: Int = 50,
    val marketStructure: String = "غير محدد",
    val marketState: String = "مستقر",
    val opportunity: String = "لا توجد",
    val entryPoints: String = "--",
    val stopLoss: String = "--",
    val targets: String = "--",
    val riskReward: String = "--",
    val tradeQuality: Int = 50,
    val liquidity: String = "--",
    val bosChoch: String = "--",
    val orderBlocks: String = "--",
    val fvg: String = "--",
    val supportResistance: String = "--",
    val riskManagement: String = "--",
    val alternativeScenario: String = "--",
    val invalidation: String = "--",
    val detailedAnalysis: String = "لم يتم توليد تحليل مفصل",
    val finalDecision: String = "انتظار"
)
