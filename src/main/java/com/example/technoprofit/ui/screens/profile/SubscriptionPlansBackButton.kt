/*
 * Wraps a back-arrow icon in a clickable button that only calls onBack. The auto-mirrored arrow
 * flips in right-to-left layouts.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.example.technoprofit.ui.theme.AppColors

@Composable
fun SubscriptionPlansBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = AppColors.onSurface)
    }
}
