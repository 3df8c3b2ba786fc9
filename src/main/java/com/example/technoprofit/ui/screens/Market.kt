/*
 * Shows a full-screen placeholder with the centred headline text Market Screen.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun MarketScreen() {
    // fillMaxSize lets contentAlignment centre the text within the whole available area.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = "Market Screen", style = MaterialTheme.typography.headlineMedium)
    }
}
