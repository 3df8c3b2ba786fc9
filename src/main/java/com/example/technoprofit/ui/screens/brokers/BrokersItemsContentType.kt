/*
 * Adapts an item-based content-type function to index lookup by applying it to items[index].
 */
package com.example.technoprofit.ui.screens.brokers

class BrokersItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>): Function1<Int, Any?>
{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
