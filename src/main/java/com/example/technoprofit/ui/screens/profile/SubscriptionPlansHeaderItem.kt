/*
 * Builds a lazy-list item that only delegates to CurrentPlanHeaderCard and passes the possibly
 * null user through unchanged.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.technoprofit.data.model.UserData

@Composable
fun LazyItemScope.SubscriptionPlansHeaderItem(userData: UserData?) {
    // Current Plan Header Card
    CurrentPlanHeaderCard(userData)
}
