/*
 * Lays out two equal-width cards side by side. One card shows the total user count and the other
 * shows the VIP count, which is drawn with a dark amber fill and a gold border. The count states
 * are passed through unread, so reading them is left to TotalUsersContent and VipUsersContent.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.technoprofit.ui.theme.AppColors

/**
 * The ColumnScope receiver means this can only be called inside a Column.
 */
@Composable
internal fun ColumnScope.UserCountsRow(
    totalUsersCount: MutableState<Int>,
    vipUsersCount: MutableState<Int>
) {
    // The Row scope supplies weight(1f) to both cards, so they split the width left after the 12dp
    // gap equally.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Total Users
        Surface(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(14.dp),
            color = AppColors.surfaceHigh,
            border = BorderStroke(1.dp, AppColors.primary.copy(alpha = .3f))
        ) {
            TotalUsersContent(totalUsersCount)
        }
        
        // VIP Users
        Surface(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFF332700),
            border = BorderStroke(1.dp, Color(0xFFFFD700).copy(alpha=0.3f))
        ) {
            VipUsersContent(vipUsersCount)
        }
    }
}
