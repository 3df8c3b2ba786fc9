/*
 * Immutable wallet screen state whose defaults give empty data, no loading, a visible balance and
 * no pending message.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.data.model.WalletTransaction

data class WalletUiState(
    val userData: UserData = UserData(),
    val transactions: List<WalletTransaction> = emptyList(),
    val isLoading: Boolean = false,
    val isBalanceVisible: Boolean = true,
    val message: String? = null
)
