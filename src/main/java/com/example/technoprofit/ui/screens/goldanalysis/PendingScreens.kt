// TEMPORARY (shell branch): stands for GoldAnalysisDetailScreen until the real one is in the build;
// delete this file then.
package com.example.technoprofit.ui.screens.goldanalysis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun GoldAnalysisDetailScreen(analysisId: String, onNavigateBack: () -> Unit, onNavigateToSubscriptionPlans: () -> Unit) = Text("pending: gold_analysis/$analysisId")
