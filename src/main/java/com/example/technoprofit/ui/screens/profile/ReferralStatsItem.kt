/*
 * Shows the user's point total and referral count in one row, taking both values straight from
 * UserData with no other state.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.technoprofit.data.model.UserData

internal class ReferralStatsItem(
    private val user: UserData,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ReferralStatsRow(
            totalPoints = user.points,
            totalReferrals = user.totalReferrals,
        )
    }
}
