/*
 * Shows the screen title in large, heavy text by formatting the tech_analysis_title string
 * resource with the symbol as its argument.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.technoprofit.R

@Composable
internal fun SymbolTitle(symbol: String) {
    Text(
        text = stringResource(R.string.tech_analysis_title, symbol),
        fontSize = 18.sp,
        fontWeight = FontWeight.Black
    )
}
