/*
 * Holds one immutable snapshot of the gold analysis detail screen: a load's outcome flags plus
 * whatever preview and details it fetched.
 */
package com.example.technoprofit.ui.screens.goldanalysis

import com.example.technoprofit.data.model.GoldAnalysisDetails
import com.example.technoprofit.data.model.GoldAnalysisPreview

/**
 * Defaults mean a load is running with nothing fetched yet.
 */
data class GoldDetailUiState(
    val isLoading: Boolean = true,
    val preview: GoldAnalysisPreview? = null,
    val details: GoldAnalysisDetails? = null,
    val isLocked: Boolean = false,
    val notFound: Boolean = false,
    val error: String? = null,
)
