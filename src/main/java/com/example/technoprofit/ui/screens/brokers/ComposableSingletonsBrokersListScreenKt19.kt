package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.AppColors

internal object ComposableSingletonsBrokersListScreenKt19 {
    /**
     * Search field occupying one lazy-list item, full width with 8dp above and below and no
     * horizontal inset.
     */
    @JvmField
    val lambda_8: @Composable LazyItemScope.() -> Unit = {
        OutlinedTextField(
            shape = RoundedCornerShape(12.dp),
            value = "",
            onValueChange = { },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            placeholder = { Text(stringResource(R.string.search_broker_placeholder), color = Color.Gray) },
            leadingIcon = {
                Icon(
                    Icons.Default.Search,
                    null,
                    tint = Color.Gray
                )
            },
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedContainerColor = AppColors.surface,
                unfocusedBorderColor = Color.Gray.copy(alpha = 0.3f)
            )
        )
    }
}
