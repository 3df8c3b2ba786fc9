package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal object ComposableSingletonsBrokersListScreenKt3 {
    /**
     * Stocks chip, whose color value matches the chip placed just before it.
     */
    @JvmField
    val lambda_11: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.stocks),
            Color(0xFF00C853)
        )
    }
}
