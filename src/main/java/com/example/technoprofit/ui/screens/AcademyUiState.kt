/*
 * Immutable snapshot of the academy screen: loading flag, fetched courses, missing-key flag and
 * error text.
 */
package com.example.technoprofit.ui.screens

import com.example.technoprofit.data.remote.AcademyCourse

data class AcademyUiState(
    val isLoading: Boolean = true,
    val courses: List<AcademyCourse> = emptyList(),
    val missingApiKey: Boolean = false,
    val error: String? = null
)
