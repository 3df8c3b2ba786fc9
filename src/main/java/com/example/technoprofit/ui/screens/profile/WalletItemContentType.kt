/*
 * Turns a per-transaction content-type function into an index-based lookup over items.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.WalletTransaction

internal class WalletItemContentType(
    private val contentType: (WalletTransaction) -> Any?,
    private val items: List<WalletTransaction>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
