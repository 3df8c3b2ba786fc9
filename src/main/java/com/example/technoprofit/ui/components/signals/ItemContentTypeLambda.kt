/*
 * Turns an item-based content-type function into a lookup by position into items.
 */
package com.example.technoprofit.ui.components.signals

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: Array<Any?>,
) : (Int) -> Any? {
        override fun invoke(position: Int): Any? = contentType(items[position])
    }
