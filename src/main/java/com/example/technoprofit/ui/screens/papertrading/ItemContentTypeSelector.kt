/*
 * Maps a list index to the content type of the Double at that index.
 */
package com.example.technoprofit.ui.screens.papertrading

internal class ItemContentTypeSelector(
    private val contentType: (Any) -> Any?,
    private val items: List<Double>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
