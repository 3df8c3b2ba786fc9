/*
 * Label for the delete confirm button, chosen from the shared deleting flag. While a deletion runs
 * it shows a small white spinner, and otherwise the white confirm text. It extends RowScope
 * because Button passes its content lambda a row.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.technoprofit.R

internal class DeleteButtonContent(
    private val deleting: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // Reading the state here makes the label recompose whenever the flag flips.
        if (deleting.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(stringResource(R.string.yes_delete), color = Color.White)
        }
    }
}
