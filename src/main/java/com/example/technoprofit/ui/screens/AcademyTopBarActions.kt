/*
 * Adds a refresh button to a top bar row that reloads through load(true) on the view model.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.AcademyTopBarActions(
    academyViewModel: AcademyViewModel,
    state: State<AcademyUiState>,
) {
    // The button is disabled while the state reports loading, so it can't be tapped again until
    // that load finishes. The click lambda is remembered per view model.
    IconButton(
        onClick = remember(academyViewModel) { { academyViewModel.load(true) } },
        enabled = !state.value.isLoading,
    ) {
        Icon(
            Icons.Default.Refresh,
            contentDescription = null,
        )
    }
}
