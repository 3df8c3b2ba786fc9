/*
 * Returns a composable lambda for the save button's icon that reads the shared isSaving state, so
 * the icon recomposes whenever the save coroutine flips that flag.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AddEconomicEventSaveButtonIcon(isSaving: MutableState<Boolean>): @Composable () -> Unit {
    return {
        // While saving, a 24dp spinner replaces the save icon, matching Material's default icon
        // size so the button does not change size.
        if (isSaving.value)
            CircularProgressIndicator(modifier = Modifier.size(24.dp))
        else
            Icon(
                Icons.Default.Save,
                null,
                tint = MaterialTheme.colorScheme.primary
            )
    }
}
