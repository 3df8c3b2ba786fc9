/*
 * Maps a list index to a key by applying key to items at that index.
 */
package com.example.technoprofit.ui.screens.profile

/** key для items. */
class ItemsKeyMapper(private val key: (JournalEntry) -> Any, private val items: List<JournalEntry>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
