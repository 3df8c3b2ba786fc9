package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal object ComposableSingletonsBrokersListScreenKt5 {
    /**
     * Forex chip, last in the row, labelled from the tab_forex string resource.
     */
    @JvmField
    val lambda_13: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.tab_forex),
            Color(0xFF42A5F5)
        )
    }
}
