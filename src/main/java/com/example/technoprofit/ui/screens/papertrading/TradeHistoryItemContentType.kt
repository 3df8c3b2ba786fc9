/*
 * Looks up the item at an index and returns the content-type function's result for it.
 */
package com.example.technoprofit.ui.screens.papertrading

public class TradeHistoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
