/*
 * Draws the header row shown above the transaction list and passes its stored primary color down
 * to the button label.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R

// Header row above the transaction list: title on the left, a text button on the right.
internal class WalletLastTransactionsItem(
    private val primaryColor: androidx.compose.ui.graphics.Color
) {
    /**
     * Being an operator invoke, an instance can be called like a composable function with the item
     * scope of the list.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // With full width and SpaceBetween, the title sits at the left edge and the button at
            // the right edge. CenterVertically lines up their differing heights.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title text comes from the last_transactions string resource.
                Text(
                    text = stringResource(R.string.last_transactions),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
                TextButton(onClick = {}) {
                    // The color given to the constructor reaches the label here.
                    LastTransactionsButtonLabel(
                        primaryColor = primaryColor
                    )
                }
            }
        }
    }
}
