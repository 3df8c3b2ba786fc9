/*
 * Turns a per-item content-type function into a lookup by index over the list.
 */
package com.example.technoprofit.ui.screens

internal class ContentTypeOfItem(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
