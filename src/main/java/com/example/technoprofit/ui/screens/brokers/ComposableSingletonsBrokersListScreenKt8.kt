package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBrokersListScreenKt8 {
    /**
     * Wraps FooterFeaturesGrid so it can be added as a list item.
     */
    @JvmField
    val lambda_16: @Composable LazyItemScope.() -> Unit = {
        FooterFeaturesGrid()
    }
}
