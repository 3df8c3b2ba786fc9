package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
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

internal object ComposableSingletonsBrokersListScreenKt {
    /**
     * Decorative icon: a null contentDescription keeps screen readers from announcing it, and the
     * tint is fixed gray.
     */
    @JvmField
    val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = Color.Gray
        )
    }

    /**
     * Search field occupying one lazy-list item, full width with 8dp above and below and no
     * horizontal inset.
     */
    @JvmField
    val searchField: @Composable LazyItemScope.() -> Unit = {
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

    /**
     * The only chip in the row that passes true as the third argument; the others leave it out.
     */
    @JvmField
    val allChip: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.all),
            Color.Gray,
            true
        )
    }

    /**
     * Label comes from string resources; this chip passes the same color value as the stocks chip.
     */
    @JvmField
    val syriansAcceptedChip: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.syrians_accepted),
            Color(0xFF00C853)
        )
    }

    /**
     * Stocks chip, whose color value matches the chip placed just before it.
     */
    @JvmField
    val stocksChip: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.stocks),
            Color(0xFF00C853)
        )
    }

    /**
     * Crypto chip, labelled from tab_crypto, with a color no other chip in the row uses.
     */
    @JvmField
    val cryptoChip: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.tab_crypto),
            Color(0xFFFFD600)
        )
    }

    /**
     * Forex chip, last in the row, labelled from the tab_forex string resource.
     */
    @JvmField
    val forexChip: @Composable LazyItemScope.() -> Unit = {
        FilterChipItem(
            stringResource(R.string.tab_forex),
            Color(0xFF42A5F5)
        )
    }

    /**
     * Chip row nested as a single item of the outer list, so it scrolls sideways on its own.
     */
    @JvmField
    val filterChipsRow: @Composable LazyItemScope.() -> Unit = {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp)
        ) {
            // Item order is display order: "all" first, then the four category chips, each reusing
            // a shared lambda.
            item(content = allChip)
            item(content = syriansAcceptedChip)
            item(content = stocksChip)
            item(content = cryptoChip)
            item(content = forexChip)
        }
    }

    /**
     * Fixed 32dp vertical gap as its own list item, with no content or state.
     */
    @JvmField
    val footerSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }

    /**
     * Wraps FooterFeaturesGrid so it can be added as a list item.
     */
    @JvmField
    val footerFeatures: @Composable LazyItemScope.() -> Unit = {
        FooterFeaturesGrid()
    }
}
