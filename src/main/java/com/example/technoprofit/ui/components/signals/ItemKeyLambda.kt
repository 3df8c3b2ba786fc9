/*
 * Turns an item-to-key function into a position-to-key lookup over items.
 */
package com.example.technoprofit.ui.components.signals

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: Array<Any?>,
) : (Int) -> Any {
        override fun invoke(position: Int): Any = key(items[position])
    }
