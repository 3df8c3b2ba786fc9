/*
 * Chooses the plan icon and its tint from the user's subscription flags and draws it with padding.
 * A null user falls through to the premium icon in gray.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.technoprofit.data.model.UserData

@Composable
fun CurrentPlanHeaderIcon(userData: UserData?) {
    // Only isUltimateActive changes the icon, so a Pro-only user keeps WorkspacePremium.
    val icon = if (userData?.isUltimateActive == true) Icons.Default.AutoAwesome else Icons.Default.WorkspacePremium
    // Ultimate is checked before Pro, so a user with both flags gets gold.
    val tint = if (userData?.isUltimateActive == true) ThemeGold else if (userData?.isProActive == true) ThemeGreen else Color.Gray
    Icon(icon, null, Modifier.padding(12.dp).size(28.dp), tint = tint)
}
