/*
 * Groups the AI analysis screen's state into one immutable value: the credit count, the chosen
 * image, the progress flag, the result or error, a diagnostic note and the user's trading
 * selections.
 */
package com.example.technoprofit.ui.screens.ai

import android.net.Uri

/**
 * Every field has a default, so calling the constructor with no arguments gives the starting
 * state.
 */
data class AiAnalysisUiState(
    val credits: Int = 0,

    // Image Processing
    val selectedImageUri: Uri? = null,

    // Analysis State
    val isAnalyzing: Boolean = false,
    val analysisResult: AiAnalysisResult? = null,
    val errorMessage: String? = null,

    // Diagnostic Message
    val diagnosticMessage: String? = null,

    // User Choices
    val selectedSymbol: String = "XAUUSD",
    val selectedTimeframe: String = "(4H) 4 ساعات",
    val selectedAnalysisType: String = "تحليل شامل",
    val selectedSchool: String = "تجميع كل المدارس"
)
