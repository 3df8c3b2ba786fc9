package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal object ComposableSingletonsBrokersListScreenKt4 {
    /**
     * Crypto chip, labelled from tab_crypto, with a color no other chip in the row uses.
     */
    @JvmField
    val lambda_12: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.tab_crypto),
            Color(0xFFFFD600)
        )
    }
}
