package com.example.technoprofit.ui.screens.signals

/**
 * DataClass containing all UI states for the Signals Screen.
 */
data class SignalsUiState(
    val dailyStats: DashboardStats = DashboardStats(),
    val weeklyStats: DashboardStats = DashboardStats(),
    val monthlyStats: DashboardStats = DashboardStats(),
    val selectedPeriod: StatsPeriod = StatsPeriod.DAILY,
    val selectedAssetFilter: SignalAssetFilter = SignalAssetFilter.ALL,
    val isRefreshing: Boolean = false,
    val isUserVip: Boolean = false
)
