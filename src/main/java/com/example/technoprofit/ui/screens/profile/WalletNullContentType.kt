package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.WalletTransaction

// Default content type for transaction items: none.
internal object WalletNullContentType : (WalletTransaction) -> Nothing? {
    /**
     * Returning null for every item puts all transactions in one content type.
     */
    override fun invoke(item: WalletTransaction): Nothing? = null
}
