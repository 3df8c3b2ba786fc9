/*
 * Adapts an item-based key function to index lookup by applying it to items[index].
 */
package com.example.technoprofit.ui.screens.brokers

class BrokersItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>): Function1<Int, Any?>
{
    override fun invoke(index: Int): Any? {
        return key(
            items[index]
        )
    }
}
