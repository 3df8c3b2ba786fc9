/*
 * Maps a list index to the key of the Double at that index.
 */
package com.example.technoprofit.ui.screens.papertrading

internal class ItemKeySelector(
    private val key: (Any) -> Any,
    private val items: List<Double>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
