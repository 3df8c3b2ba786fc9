/*
 * Holds the profile screen's state in one data class whose defaults give the starting state:
 * notifications on, balance visible, system theme, not loading.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.UserData

data class ProfileUiState(
    val userData: UserData = UserData(),
    val notificationsEnabled: Boolean = true,
    val isBalanceVisible: Boolean = true,
    val showAiGoldReport: Boolean = true,
    val selectedTheme: AppTheme = AppTheme.SYSTEM,
    val language: String = "العربية",
    val isLoading: Boolean = false,
    val message: String? = null
)
