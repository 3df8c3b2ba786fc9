/*
 * Draws a round back button whose taps go straight to the caller's onBack lambda, leaving
 * navigation to the host.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
internal fun BackButtonContent(
    onBack: () -> Unit
) {
            // Padding comes before size so the 8dp margin sits outside the 40dp circle, and clip
            // comes before background so the surface colour fills only the circle.
            IconButton(
                onClick = onBack,
                modifier = androidx.compose.ui.Modifier
                    .padding(8.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(com.example.technoprofit.ui.screens.profile.ThemeSurface)
            ) {
                // The auto-mirrored arrow flips direction under right-to-left layouts, and the
                // description is what screen readers announce.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "عودة",
                    tint = ThemeTextPrimary
                )
            }

}
