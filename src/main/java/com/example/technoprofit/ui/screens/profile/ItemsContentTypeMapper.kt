/*
 * Turns a per-entry contentType function into an index lookup: invoking it with i applies
 * contentType to items[i].
 */
package com.example.technoprofit.ui.screens.profile

/** contentType для items. */
class ItemsContentTypeMapper(private val contentType: (JournalEntry) -> Any?, private val items: List<JournalEntry>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
