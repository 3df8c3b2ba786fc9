/*
 * Shows the profile settings group in the lazy list with two rows, edit profile and change
 * password. Each row calls a callback passed in by the caller, so this item holds no state and
 * does no navigation itself.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R

// ── Profile list items ───────────────────────────────────────────────────────

internal class SettingsGroupItem(
    private val onEditProfile: () -> Unit,
    private val onResetPassword: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // All titles come from string resources during composition, so they follow the current
        // locale.
        SettingsGroup(title = stringResource(R.string.profile)) {
            // The row order inside the group is the order shown, with edit profile above change
            // password.
            SettingsItem(
                title = stringResource(R.string.edit_profile),
                icon = Icons.Default.Person,
                onClick = onEditProfile,
            )
            SettingsItem(
                title = stringResource(R.string.change_password),
                icon = Icons.Default.LockReset,
                onClick = onResetPassword,
            )
        }
    }
}
