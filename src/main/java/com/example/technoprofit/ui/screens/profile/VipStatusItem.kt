/*
 * Chooses which VIP card the lazy list shows. Active subscribers see their plan details, and
 * everyone else sees an upgrade prompt. Both cards share one callback for opening the subscription
 * plans.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.technoprofit.data.model.UserData

internal class VipStatusItem(
    private val user: UserData,
    private val onSubscriptionPlansRequested: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only isVipActive decides which card appears, and isUltimateActive is passed through only
        // for active users.
        if (user.isVipActive) {
            VipStatusCard(
                planNameAr = user.planNameAr,
                vipUntil = user.vipUntil,
                isUltimateActive = user.isUltimateActive,
                onSubscriptionPlansRequested = onSubscriptionPlansRequested,
            )
        } else {
            VipUpgradeCard(
                onSubscriptionPlansRequested = onSubscriptionPlansRequested,
            )
        }
    }
}
