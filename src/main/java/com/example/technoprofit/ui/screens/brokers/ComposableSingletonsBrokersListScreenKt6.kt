package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBrokersListScreenKt6 {
    /**
     * Chip row nested as a single item of the outer list, so it scrolls sideways on its own.
     */
    @JvmField
    val lambda_14: @Composable LazyItemScope.() -> Unit = {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp)
        ) {
            // Item order is display order: "all" first, then the four category chips, each reusing
            // a shared lambda.
            item(content = ComposableSingletonsBrokersListScreenKt20.lambda_9)
            item(content = ComposableSingletonsBrokersListScreenKt2.lambda_10)
            item(content = ComposableSingletonsBrokersListScreenKt3.lambda_11)
            item(content = ComposableSingletonsBrokersListScreenKt4.lambda_12)
            item(content = ComposableSingletonsBrokersListScreenKt5.lambda_13)
        }
    }
}
