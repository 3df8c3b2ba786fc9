/*
 * Draws the app name from resources as one full-width line in the onSurface color, at 20 sp with
 * black weight and with 16 dp side and 12 dp vertical padding. It takes no parameters and reads no
 * state.
 */
package com.example.technoprofit.ui.screens.signals

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R

/** Top bar of the signals screen: the app name. */
@Composable
fun TechNoProfitHeader() {
    Text(
        text = stringResource(R.string.app_name),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 20.sp,
        fontWeight = FontWeight.Black
    )
}
