/*
 * Shows a placeholder profile page as one headline-styled text centered in a box that fills the
 * available space.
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
fun ProfileScreen() {
    // fillMaxSize makes the Center alignment place the text in the middle of the whole area, not
    // just a wrap-sized box.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = "Profile Screen", style = MaterialTheme.typography.headlineMedium)
    }
}
