package com.example.technoprofit.ui.ai

/** حقائق الإشارة. */
private data class SignalFacts(
    val isBuy: Boolean,
    val entry: Double?,
    val sl: Double?,
    val riskDistance: Double?,
    val firstTargetRR: Double?,   // المسافة/المخاطرة إلى TP1
    val lastTargetRR: Double?     // المسافة/المخاطرة إلى آخر TP
)
