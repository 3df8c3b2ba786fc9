/*
 * Carries one market session's label, time range, ratio span and active flag.
 */
package com.example.technoprofit.ui.screens.profile

internal data class SessionDisplayData(
    val name: String,
    val timeRange: String,
    val startRatio: Float,
    val endRatio: Float,
    val isActive: Boolean
)
