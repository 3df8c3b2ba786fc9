/*
 * Turns a per-transaction key function into an index-based lookup over items.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.WalletTransaction

internal class WalletItemKey(
    private val key: (WalletTransaction) -> Any,
    private val items: List<WalletTransaction>
) : (Int) -> Any {
    /**
     * An out-of-range index makes List.get throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
