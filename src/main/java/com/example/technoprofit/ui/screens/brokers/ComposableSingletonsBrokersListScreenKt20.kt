package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal object ComposableSingletonsBrokersListScreenKt20 {
    /**
     * The only chip in the row that passes true as the third argument; the others leave it out.
     */
    @JvmField
    val lambda_9: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.all),
            Color.Gray,
            true
        )
    }
}
