/*
 * Draws one transaction row by looking up the entry at the given index in items and passing it to
 * TransactionItem.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.technoprofit.data.model.WalletTransaction

internal class WalletTransactionItemContent(
    private val items: List<WalletTransaction>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must be inside items.
            TransactionItem(items[index])
        }
    }
}
