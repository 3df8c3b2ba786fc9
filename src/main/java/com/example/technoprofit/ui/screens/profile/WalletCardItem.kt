/*
 * Shows the wallet card as one lazy-list item. It adds the two balances, reads the visibility flag
 * from the shared profile state and passes WalletCard stable remembered callbacks that lead to the
 * view model or the caller.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.technoprofit.data.model.UserData

internal class WalletCardItem(
    private val user: UserData,
    private val viewModel: ProfileViewModel,
    private val onWalletRequested: () -> Unit,
    private val uiState: State<ProfileUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Both balances are added before display, so a balance of 10 and a usdtBalance of 5 show
        // as 15.
        val totalBalance = user.balance + user.usdtBalance
        // Reading State.value during composition makes this item recompose whenever
        // isBalanceVisible changes.
        val isBalanceVisible = uiState.value.isBalanceVisible
        // Keyed on viewModel, so the same lambda instance survives recompositions until a
        // different view model is passed.
        val onToggleBalanceVisibility = remember(viewModel) {
            {
                viewModel.toggleBalanceVisibility()
            }
        }
        val onOpenWallet = remember(onWalletRequested) {
            {
                onWalletRequested()
            }
        }
        WalletCard(
            totalBalance = totalBalance,
            isBalanceVisible = isBalanceVisible,
            onToggleVisibility = onToggleBalanceVisibility,
            onClick = onOpenWallet,
        )
    }
}
