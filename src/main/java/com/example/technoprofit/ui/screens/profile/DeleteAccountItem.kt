/*
 * List row that only opens the delete confirmation by setting the shared flag to true. The
 * deletion itself is run by DeleteAccountButton, which clears the same flag on success. The row
 * spans the full width of its lazy-list item.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal class DeleteAccountItem(
    private val showDeleteConfirm: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        TextButton(
            onClick = remember { { showDeleteConfirm.value = true } },
            modifier = Modifier.fillMaxWidth(),
            content = { Text(stringResource(R.string.delete_account)) },
        )
    }
}
