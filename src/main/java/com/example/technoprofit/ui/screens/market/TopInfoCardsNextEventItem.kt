/*
 * Renders one lazy list item as an InfoCard for an upcoming event, built from the title and time
 * strings given at construction.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.VibrantRed

class TopInfoCardsNextEventItem(
    private val nextEventTitle: String,
    private val nextEventTime: String
) {

    @Composable
    fun LazyItemScope.Content() {
        // The heading is resolved from the next_high_impact string resource at composition, while
        // subtitle and time are shown as passed.
        InfoCard(
            title = stringResource(R.string.next_high_impact),
            subtitle = nextEventTitle,
            time = nextEventTime,
            icon = Icons.Default.NotificationsActive,
            color = VibrantRed
        )
    }
}
