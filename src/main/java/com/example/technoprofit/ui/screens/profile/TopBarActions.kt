/*
 * Top bar actions whose buttons only set shared MutableState flags to true, while which buttons
 * are visible follows the current number of entries.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** actions TopAppBar — кнопка разбора (от 3 записей) и кнопка очистки журнала. */
internal class TopBarActions(private val entries: MutableState<List<JournalEntry>>, private val showCoach: MutableState<Boolean>, private val showClearDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The coach button appears from three entries upward: it is hidden at 2 and shown at 3.
        if (entries.value.size >= 3) {
            TextButton(onClick = { showCoach.value = true }, content = {  })
        }
        // Any non-empty list shows the clear button, so with one or two entries it is the only
        // action shown.
        if (entries.value.isNotEmpty()) {
            IconButton(onClick = { showClearDialog.value = true }, content = {  })
        }
    }
}
