/*
 * Holds one economic calendar entry; every field has a default, so the class can be built with no
 * arguments, and only titleAr, actual, countdown and unit can be null.
 */
package com.example.technoprofit.ui.screens.market

data class EconomicEvent(
    val id: String = "",
    val time: String = "",
    val country: String = "",
    val currency: String = "",
    val title: String = "",
    val titleAr: String? = null,     // arabic title if available
    val impact: ImpactLevel = ImpactLevel.MEDIUM,
    val actual: String? = null,
    val forecast: String = "",
    val previous: String = "",
    val date: String = "",
    val countdown: String? = null,
    val unit: String? = null,
    val whyItMatters: String = "",
    val goldImpact: String = "Neutral",
    val goldImpactDescription: String = ""
)
