/*
 * Composable item renderer for a lazy list that looks up the entry at the given index and draws it
 * as a JournalEntryCard.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** itemContent для items. */
class ItemsItemContent(private val items: List<JournalEntry>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        JournalEntryCard(entry)
    }
}
