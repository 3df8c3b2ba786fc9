/*
 * Draws a back-arrow icon button that hands every tap to the onBack callback supplied by the
 * caller.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R

@Composable
internal fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(R.string.back)
            )
        }
}
