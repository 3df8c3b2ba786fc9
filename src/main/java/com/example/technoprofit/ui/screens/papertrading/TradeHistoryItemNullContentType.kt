/*
 * Supplies a null content type for any trade-history list item.
 */
package com.example.technoprofit.ui.screens.papertrading

public object TradeHistoryItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
