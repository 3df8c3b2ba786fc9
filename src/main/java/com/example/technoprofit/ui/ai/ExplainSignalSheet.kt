package com.example.technoprofit.ui.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * File-private, so each sheet can define its own lambda_1 without clashing in this package.
 */
private val lambda_1: @Composable RowScope.() -> Unit = { Text("إعادة المحاولة") }
