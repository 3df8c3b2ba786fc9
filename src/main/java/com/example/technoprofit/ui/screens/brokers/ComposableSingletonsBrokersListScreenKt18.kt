package com.example.technoprofit.ui.screens.brokers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsBrokersListScreenKt18 {
    /**
     * Decorative icon: a null contentDescription keeps screen readers from announcing it, and the
     * tint is fixed gray.
     */
    @JvmField
    val lambda_7: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = Color.Gray
        )
    }
}
