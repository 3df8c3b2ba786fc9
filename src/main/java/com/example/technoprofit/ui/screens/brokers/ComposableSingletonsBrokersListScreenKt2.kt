package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal object ComposableSingletonsBrokersListScreenKt2 {
    /**
     * Label comes from string resources; this chip passes the same color value as the stocks chip.
     */
    @JvmField
    val lambda_10: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.syrians_accepted),
            Color(0xFF00C853)
        )
    }
}
