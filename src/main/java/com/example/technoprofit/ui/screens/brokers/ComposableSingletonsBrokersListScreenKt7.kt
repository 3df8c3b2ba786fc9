package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBrokersListScreenKt7 {
    /**
     * Fixed 32dp vertical gap as its own list item, with no content or state.
     */
    @JvmField
    val lambda_15: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }
}
