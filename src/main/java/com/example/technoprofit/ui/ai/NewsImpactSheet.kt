package com.example.technoprofit.ui.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kept private to this file; identically named lambdas exist elsewhere in the package.
 */
private val lambda_1: @Composable RowScope.() -> Unit = { Text("إعادة المحاولة") }
