/*
 * Renders one asset-filter chip for a lazy-list position by reading the filter at that index from
 * the items array. A chip is selected when its filter equals the state's selected filter. Clicking
 * it passes that filter to onSelectAssetFilter. Colors come from the given primary color and color
 * scheme, and the selected-versus-unselected choice drives the font weight, container, label and
 * border.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.screens.signals.SignalAssetFilter
import com.example.technoprofit.ui.screens.signals.SignalsUiState

internal class FilterChipItemContent(
    private val items: Array<Any?>,
    private val state: SignalsUiState,
    private val onSelectAssetFilter: (SignalAssetFilter) -> Unit,
    private val primary: Color,
    private val colors: ColorScheme,
    ) {
        @Composable
        operator fun invoke(scope: LazyItemScope, index: Int) {
            // This cast requires every entry in items to be a SignalAssetFilter and index to lie
            // within the array, or the call throws.
            val filter = items[index] as SignalAssetFilter
            // Selection is recomputed from state on each composition, so only the chip equal to
            // selectedAssetFilter appears selected.
            val selected = state.selectedAssetFilter == filter
            // onClick is remembered with the callback and filter as keys, so recompositions reuse
            // one lambda until either changes. Selected chips get primary at 20% alpha as their
            // fill. Unselected chips get an outline at 40% alpha.
            FilterChip(
                selected = selected,
                onClick = remember(onSelectAssetFilter, filter) { { onSelectAssetFilter(filter) } },
                label = {
                    Text(
                        filter.labelAr,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    )
                },
                shape = RoundedCornerShape(13.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = colors.surface,
                    labelColor = colors.onSurfaceVariant,
                    selectedContainerColor = primary.copy(alpha = 0.20f),
                    selectedLabelColor = primary,
                ),
                border = FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = selected,
                    borderColor = if (selected) primary else colors.outline.copy(alpha = 0.4f),
                    selectedBorderColor = primary,
                ),
            )
        }
    }
