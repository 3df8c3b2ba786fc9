package com.example.technoprofit.ui.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * File-private, so this lambda_1 never collides with same-named lambdas in sibling sheet files.
 */
private val lambda_1: @Composable RowScope.() -> Unit = { Text("إعادة المحاولة") }
